/*
 * Runs the in-game play scene. load builds one room from the minimap position kept in GameData,
 * update handles queued events and moves actors each frame, and paint draws the map, actors,
 * effects and the HUD. A byte state machine switches between a scrolling text panel (0), live play
 * (1) and three sub screens (2 to 4), and ids above 100 open a ConfirmDialog drawn over the
 * current state. Callers only set pendingState; the next update tears the old state down before
 * building the new one. Play time, the HP and MP bars and pooled projectile actors are kept in
 * step with GameState and SceneManager statics.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Scene {

	/**
	 * Active state: -1 before the first switch, 0 text panel, 1 play, 2 character menu, 3 minimap,
	 * 4 main screen. update and paint dispatch on it.
	 */
	private byte currentState = -1;

	/**
	 * State that was left at the last switch; restore() queues it again.
	 */
	private byte previousState = -1;

	// values below 100 select a sub state, values above 100 open a dialog
	private byte pendingState = -1;

	/**
	 * Equals 100 when no dialog is open. Otherwise it holds the open dialog's id, and update and
	 * paint hand control to overlayMenu.
	 */
	private byte transitionProgress = 0;
	
	private CharacterMenuScreen characterMenu = null;
	private MiniMapScreen subStateLoad = null;
	private MainScreen subStateEnd = null;

	/**
	 * Column of the room that is the loaded map's origin, in room units of 15 tiles. Player pixel
	 * x is relative to it, so global tile column = playerTileX * 15 + posX / tileWidth.
	 */
	private static int playerTileX = 0;

	/**
	 * Row of the loaded map's origin room, used the same way as playerTileX for the vertical axis.
	 */
	private static int playerTileY = 0;

	private Image stateBarImage = null;

	private Image hpBarImage = null;

	private Image mpBarImage = null;

	private Image bgBarImage = null;

	private int hpBarWidth = 0;

	/**
	 * While the bar grows, this is the width that hpBarWidth climbs toward. When it shrinks,
	 * hpBarWidth drops at once and this keeps the old width, which paint shortens by one pixel per
	 * frame as a trailing background strip.
	 */
	private int hpBarTargetWidth = 0;

	/**
	 * Tells paint whether to raise hpBarWidth (true) or lower hpBarTargetWidth (false) until the
	 * two widths match.
	 */
	private boolean hpBarGrowing = false;

	private int mpBarWidth = 0;

	private int mpBarTargetWidth = 0;

	private boolean mpBarGrowing = false;

	private int barHeight = 0;

	/**
	 * While set, processEvents only runs effects, and paint stops calling updateObjects. It is set
	 * after a kill makes advanceProgress return true.
	 */
	public static boolean pausedForAnimation = false;

	/**
	 * While set, play only updates the boss and effects. Once the boss ends up paused, dialog 119
	 * is queued.
	 */
	public static boolean waitingForInteraction = false;
	
	/**
	 * Message id handed to dialog 112. It comes from an event of type 11 or from a pending item
	 * use.
	 */
	private int selectedItem = 0;

	/**
	 * Passed to MiniMapScreen when state 3 opens, then cleared. An event of type 11 with targetId
	 * 3 sets it.
	 */
	private boolean resumeFlag = false;

	/**
	 * Scene type read from the minimap cell under the player. Values 0 to 3 mean the map's origin
	 * is the current room; other values take it from SceneManager.eventValues.
	 */
	private static int currentTileType = 0;

	private ScrollingTextPanel textPanel = null;

	private Image[] iconImages = null;

	private ConfirmDialog overlayMenu = null;

	/**
	 * True only when the room just entered had no visited flag yet. load reads the flag before
	 * setting it.
	 */
	public static boolean playerBlocked = false;

	/**
	 * Set by load when eventValues[4] is not negative. The first play frame then opens dialog 112
	 * with item 11 + eventValues[4].
	 */
	private static boolean hasPendingItemUse = false;

	/**
	 * Makes the button drawn with id 3 blink. Picking up some item categories sets it, and opening
	 * the character menu clears it.
	 */
	private static boolean hintVisible = false;

	public final void load() {
		GameCanvas.setProgress(1);
		EventQueue.getInstance().clear();
		// activeSlot records how the player arrived. Values 0 to 3 name the room edge that was
		// crossed (see event type 9), and this step moves the global tile position past that edge
		// into the next room, clamped to the minimap grid. Values 4 and 5 place the player on the
		// centre tile, 7, of the current room.
		switch (GameData.activeSlot) {
		case 0:
			GameData.hitCount -= 2;
			GameData.curLevel = --GameData.curLevel < 0 ? 0 : GameData.curLevel;
			break;
		case 1:
			GameData.tickCount -= 3;
			GameData.selectedIndex = --GameData.selectedIndex < 0 ? 0
					: GameData.selectedIndex;
			break;
		case 2:
			GameData.hitCount += 2;
			GameData.curLevel = ++GameData.curLevel >= MiniMapScreen.mapCols ? MiniMapScreen.mapCols - 1
					: GameData.curLevel;
			break;
		case 3:
			GameData.tickCount += 3;
			GameData.selectedIndex = ++GameData.selectedIndex >= MiniMapScreen.mapRows ? MiniMapScreen.mapRows - 1
					: GameData.selectedIndex;
			break;
		case 4:
		case 5:
			playerTileX = GameData.curLevel;
			playerTileY = GameData.selectedIndex;
			GameData.hitCount = playerTileX * 15 + 7;
			GameData.tickCount = playerTileY * 15 + 7;
			break;
		default:
			break;
		}
		// Each minimap cell holds three values, and the third is the scene type. Example: hitCount
		// 37, tickCount 22, mapCols 10 gives room column 2, row 1, so index (1 * 10 + 2) * 3 + 2 =
		// 38.
		currentTileType = MiniMapScreen.minimapData[(GameData.tickCount / 15
				* MiniMapScreen.mapCols + GameData.hitCount / 15)
				* 3 + 2];
		SceneManager.getInstance().loadScene(currentTileType);
		// The scene data may not include the player, so one is created (kind 22). Everything from
		// here on assumes SceneManager.player exists.
		if (SceneManager.player == null) {
			SceneManager.getInstance().createObject(22);
		}
		if (currentTileType >= 0 && currentTileType < 4) {
			playerTileX = GameData.curLevel;
			playerTileY = GameData.selectedIndex;
		} else {
			playerTileX = SceneManager.eventValues[0];
			playerTileY = SceneManager.eventValues[1];
		}
		GameCanvas.setProgress(10);
		TileMap.loadMap(currentTileType);
		GameCanvas.setProgress(20);
		TileMap.createBuffer();
		CameraView.reset();
		GameCanvas.setProgress(30);
		TileMap.loadScroll(0);
		EffectPool.getInstance().init();
		GameCanvas.setProgress(40);
		stateBarImage = ImageLoader.loadImage("stateBar");
		hpBarImage = ImageLoader.loadImage("hp_bar");
		mpBarImage = ImageLoader.loadImage("mp_bar");
		bgBarImage = ImageLoader.loadImage("bg_bar");
		barHeight = hpBarImage.getHeight();
		// The bar width is scaled through a factor of 1000 so the integer division keeps
		// precision. Example: image width 80, magicTotal 300, magicCurrent 150 gives 80000 / 300 =
		// 266, then 266 * 150 / 1000 = 39 pixels. Both widths start equal, so no bar animation
		// runs at first.
		hpBarWidth = hpBarImage.getWidth() * 1000 / GameState.magicTotal
				* GameState.magicCurrent / 1000;
		hpBarTargetWidth = hpBarWidth;
		mpBarWidth = mpBarImage.getWidth() * 1000 / GameState.spiritTotal
				* GameState.spiritCurrent / 1000;
		mpBarTargetWidth = mpBarWidth;
		GameCanvas.setProgress(50);
		PixelText.loadStrings(6);
		MessageBox.getInstance().configure(5,
				320 - UiAssets.getConfirmHeight() - 5, PixelText.pixelHeight + 2, 84);
		GameCanvas.setProgress(60);
		if (SceneManager.player != null) {
			if (currentTileType >= 0 && currentTileType < 4) {
				switch (GameData.activeSlot) {
				case 4:
				case 5:
					if (currentTileType == 0 || currentTileType == 2) {
						SceneManager.player.setFacing(false);
					} else {
						SceneManager.player.setFacing(true);
					}
					break;
				default:
					break;
				}
			} else {
				switch (GameData.activeSlot) {
				case 0:
					SceneManager.player.setFacing(true);
					break;
				case 2:
					SceneManager.player.setFacing(false);
					break;
				default:
					break;
				}
			}
		}
		GameCanvas.setProgress(70);
		// Turns the global tile position into pixels relative to the map origin. Example: hitCount
		// 37, playerTileX 2 gives (37 - 30) * tileWidth, the eighth tile column.
		int px = (GameData.hitCount - playerTileX * 15) * TileMap.tileWidth;
		int py = (GameData.tickCount - playerTileY * 15) * TileMap.tileHeight;
		SceneManager.player.setPosition(px, py);
		SceneManager.player.settleOnGround(SceneManager.player);
		// The flag must be read before setFlag on the next line marks the room as visited, or
		// playerBlocked would always be false.
		playerBlocked = !GameData.isFlag(GameData.curLevel,
				GameData.selectedIndex);
		GameData.setFlag(GameData.curLevel, GameData.selectedIndex);
		CameraView.setTarget(SceneManager.player, false, true);
		CameraView.update();
		resumeFlag = false;
		GameCanvas.setProgress(80);
		// These are the pool layers for actors spawned by the player's current equipment: slot 4
		// uses layers 0 to 4, and slot 5 uses layers 5 to 10 (offset by 5). Event handling
		// compares spawned actors against them.
		SceneManager.lastSceneType = GameState.equipSlots[4].height;
		SceneManager.lastAnimType = 5 + GameState.equipSlots[5].height;
		// Scatters 48 effects, one per cell of an 8 by 6 grid of 30 by 53 pixel cells laid over
		// the screen from the camera origin.
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 6; row++) {
				int x1 = MathUtil.randomRange(CameraView.cameraX + col * 30, CameraView.cameraX + 30 * (col + 1));
				int y1 = MathUtil.randomRange(CameraView.cameraY + row * 53, CameraView.cameraY + 53 * (row + 1));
				int angle = MathUtil.sin(MathUtil.randomRange(0, 90));
				int spin = 2 * MathUtil.sin(MathUtil.randomRange(180, 270));
				int life = MathUtil.randomRange(5, 18);
				int kind = MathUtil.randomRange(0, 2);
				EffectPool.getInstance().spawn(x1, y1, angle, spin, 0, 0, 0, life, 11, kind, SceneManager.player.slot);
			}
		}
		GameCanvas.setProgress(90);
		if (SceneManager.eventValues[4] >= 0) {
			hasPendingItemUse = true;
		} else {
			hasPendingItemUse = false;
		}
		waitingForInteraction = false;
		pausedForAnimation = false;
		if (GameCanvas.previousState == 7 || GameCanvas.previousState == 9) {
			GameState.resetState();
		}
		// hasSavedRecord's result is not kept here.
		SaveArchive.getInstance();
		SaveArchive.hasSavedRecord();
		GameData.startTime = System.currentTimeMillis();
		// The next update sees currentState -1 and pendingState 1. It skips teardown and enters
		// play, which restarts the clock and clears keys.
		currentState = -1;
		pendingState = 1;
		GameCanvas.setProgress(100);
	}

	public final void unload() {
		EffectPool.getInstance().release();
		// Adds this session's play span to the running total. pause() and leaving state 1 do the
		// same, and startTime is reset each time play resumes.
		GameData.lastTime += (System.currentTimeMillis() - GameData.startTime);
		GameState.dirty = false;
		// State 8 is the value passed to beginLoad when the player crosses a room edge. For it
		// only objects and map data are dropped, and the buffer and scene manager survive for the
		// next room's load. Any other next state tears everything down.
		if (GameCanvas.nextState == 8) {
			SceneManager.getInstance().clearObjects();
			TileMap.releaseMapData();
			TileMap.releaseScrollData();
		} else {
			TileMap.releaseBuffer();
			SceneManager.getInstance().reset();
			TileMap.unloadMap();
			TileMap.unloadScroll();
		}
		PixelText.clearStrings(true, false);
		MessageBox.getInstance().clear();
		EventQueue.getInstance().clear();
		if (characterMenu != null) {
			characterMenu.unload();
			characterMenu = null;
		}
		if (subStateLoad != null) {
			subStateLoad.unload();
			subStateLoad = null;
		}
		if (subStateEnd != null) {
			subStateEnd.unload();
			subStateEnd = null;
		}
		stateBarImage = null;
		hpBarImage = null;
		mpBarImage = null;
		bgBarImage = null;
		if (textPanel != null) {
			textPanel.dispose();
			textPanel = null;
		}
		GraphicsUtil.clearImages(iconImages);
		iconImages = null;
		if (overlayMenu != null) {
			overlayMenu.release();
			overlayMenu = null;
		}
	}

	public final void pause() {
		GameData.lastTime += (System.currentTimeMillis() - GameData.startTime);
	}

	public final void resume() {
		GameData.startTime = System.currentTimeMillis();
	}

	/**
	 * Only records the request. update applies it on its next call, so a change never happens
	 * partway through a frame.
	 */
	public final void setPendingState(byte state) {
		pendingState = state;
	}

	public final void update() {
		// Three kinds of request: below 100 switches sub state, above 100 opens a dialog, and
		// exactly 100 closes any open dialog and goes back to the current state.
		if (pendingState != -1) {
			if (pendingState < 100) {
				if (overlayMenu != null) {
					overlayMenu.release();
					overlayMenu = null;
				}
				// Teardown of the state being left. Leaving play adds its time span. Leaving the
				// minimap or main screen loads string set 6 again for the play HUD.
				switch (currentState) {
				case 0:
					textPanel.dispose();
					textPanel = null;
					GraphicsUtil.clearImages(iconImages);
					break;
				case 1:
					GameData.lastTime += (System.currentTimeMillis() - GameData.startTime);
					break;
				case 2:
					characterMenu.unload();
					characterMenu = null;
					break;
				case 3:
					subStateLoad.unload();
					subStateLoad = null;
					PixelText.loadStrings(6);
					break;
				case 4:
					subStateEnd.unload();
					subStateEnd = null;
					PixelText.loadStrings(6);
					break;
				default:
					break;
				}
				previousState = currentState;
				currentState = pendingState;
				// Runs between teardown and setup so the old screen's memory can be freed before
				// the new one allocates.
				System.gc();
				switch (pendingState) {
				case 0:
					iconImages = new Image[1];
					for (int i = 0; i < 1; i++) {
						iconImages[0] = ImageLoader.loadImage(new StringBuffer().append("icon_").append(0).toString());
					}
					textPanel = new ScrollingTextPanel(240, 2);
					textPanel.addEntry("一二三四五六七八九十二二三四五六七八九十三二三四五六七八九十四二三四五六七八九十五二三四五六七八九十", iconImages[0]);
					textPanel.addEntry("二二二三四五六七八九十二二三四五六七八九十三二三四五六七八九十", null);
					textPanel.addEntry("三三三三四五六七八九十二二三四五六七八九十三二三四五六七八九十", iconImages[0]);
					break;
				case 1:
					// Leaving play has already added its span, so only the clock restarts here.
					GameData.startTime = System.currentTimeMillis();
					GameCanvas.resetKeys();
					break;
				case 2:
					characterMenu = new CharacterMenuScreen(this);
					characterMenu.load();
					hintVisible = false;
					break;
				case 3:
					subStateLoad = new MiniMapScreen(this, resumeFlag);
					subStateLoad.load();
					resumeFlag = false;
					break;
				case 4:
					subStateEnd = new MainScreen(true, this);
					subStateEnd.load();
					break;
				default:
					break;
				}
				// Marks that no dialog is open, which lets the new state run its update below.
				transitionProgress = 100;
			} else if (pendingState > 100) {
				if (overlayMenu != null) {
					overlayMenu.release();
					overlayMenu = null;
				}
				System.gc();
				// The dialog id is stored here, so update delegates to overlayMenu until a later
				// request sets transitionProgress back to 100.
				transitionProgress = pendingState;
				switch (pendingState) {
				case 106:
					overlayMenu = new ConfirmDialog(88, 101, false, false, createSubState(106, true));
					break;
				case 107:
					overlayMenu = new ConfirmDialog(89, 102, false, false, createSubState(107, true));
					break;
				case 112:
					overlayMenu = new ConfirmDialog(87, selectedItem, false, false, createSubState(112, true));
					break;
				case 113:
					overlayMenu = new ConfirmDialog(100, false, createSubState(113, true), createSubState(113, false));
					break;
				case 119:
					overlayMenu = new ConfirmDialog(-1, 103, false, false, createSubState(119, true));
					break;
				case 120:
					overlayMenu = new ConfirmDialog(-1, 104, false, false, createSubState(120, true));
					break;
				default:
					break;
				}
			} else {
				transitionProgress = 100;
				if (overlayMenu != null) {
					overlayMenu.release();
					overlayMenu = null;
				}
			}
			// The request is used up. Keys are cleared so the press that caused the switch is not
			// read again by the new state.
			pendingState = -1;
			GameCanvas.resetKeys();
		}
		if (transitionProgress != 100) {
			overlayMenu.update();
			return;
		}
		switch (currentState) {
		case 0:
			// When the text panel reports that it is finished, play is queued as the next state.
			if (textPanel.update()) {
				pendingState = 1;
			}
			break;
		case 1:
			processEvents();
			break;
		case 2:
			characterMenu.update();
			break;
		case 3:
			subStateLoad.update();
			break;
		case 4:
			subStateEnd.update();
			break;
		default:
			break;
		}
	}

	public final void paint(Graphics graphics) {
		// No frame is drawn while a switch is pending, because the target state's objects may not
		// be built yet.
		if (pendingState != -1) {
			return;
		}
		switch (currentState) {
		case 0:
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			textPanel.paint(graphics);
			break;
		case 1:
			// Draw order sets the layering: scrolling background, tile map, scene objects,
			// effects, then the message box and HUD on top.
			TileMap.drawScroll(CameraView.cameraX, CameraView.cameraY);
			TileMap.drawMap(CameraView.cameraX, CameraView.cameraY);
			SceneManager.getInstance().renderObjects(graphics, CameraView.cameraX, CameraView.cameraY);
			EffectPool.getInstance().draw(graphics, CameraView.cameraX,
					CameraView.cameraY);
			PixelText.setPixelMode(true);
			graphics.setClip(0, 0, 240, 320);
			MessageBox.getInstance().render(graphics);
			// When unlocked feature 6 is set, each live creature of kinds 23 to 30 gets a label
			// below it showing baseSpeed as a level and a name picked by its dirCode (1 to 4,
			// anything else takes the default). Anchor 17 is HCENTER | TOP.
			if (GameState.isUnlocked(6)) {
				graphics.setColor(16777215);
				for (int i = 0; i < SceneManager.objectCount; i++) {
					if (SceneManager.drawList[i].paused
							|| SceneManager.drawList[i].dirty) {
						continue;
					}
					switch (SceneManager.drawList[i].kind) {
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
						Creature creature;
						String element;
						switch ((creature = (Creature) SceneManager.drawList[i]).dirCode) {
						case 1:
							element = "燃烧";
							break;
						case 2:
							element = "冰冻";
							break;
						case 3:
							element = "毒";
							break;
						case 4:
							element = "眩晕";
							break;
						default:
							element = "物理";
							break;
						}
						graphics.drawString(new StringBuffer()
								.append("LV").append(creature.baseSpeed)
								.append(", ").append(element).toString(),
								SceneManager.drawList[i].posX - CameraView.cameraX,
								SceneManager.drawList[i].posY + 8 - CameraView.cameraY,
								17);
						break;
					default:
						break;
					}
				}
			}
			GraphicsUtil.setClip(graphics, 0, 0, 240, 320);
			GraphicsUtil.drawImage(graphics, stateBarImage, 0, 0, 0, 20);
			// Stage number shown as two digits: stageIndex 4 becomes "05", and stageIndex 14
			// becomes "15".
			UiAssets.drawNumber(graphics, 40, 35, 20, 1, (GameState.stageIndex + 1) < 10 ? new StringBuffer().append("0").append(Integer.toString(GameState.stageIndex + 1)).toString()
					: Integer.toString(GameState.stageIndex + 1), 0);
			UiAssets.drawNumber(graphics, 55, 4, 20, 1, Integer.toString(GameState.gold), 1);
			// Bar animation runs one pixel per painted frame. A growing bar fills up to its
			// target. A shrinking bar already has its new width, and the background strip behind
			// it shortens until the two widths meet.
			if (hpBarWidth != hpBarTargetWidth) {
				if (hpBarGrowing) {
					hpBarWidth++;
				} else {
					hpBarTargetWidth--;
				}
				GraphicsUtil.drawImageTransformed(graphics, bgBarImage, 0, 0, hpBarTargetWidth, barHeight, 0, 50, 17);
			}
			GraphicsUtil.drawImageTransformed(graphics, hpBarImage, 0, 0, hpBarWidth, barHeight, 0, 50, 17);
			if (mpBarWidth != mpBarTargetWidth) {
				if (mpBarGrowing) {
					mpBarWidth++;
				} else {
					mpBarTargetWidth--;
				}
				GraphicsUtil.drawImageTransformed(graphics, bgBarImage, 0, 0, mpBarTargetWidth, barHeight, 0, 50, 26);
			}
			GraphicsUtil.drawImageTransformed(graphics, mpBarImage, 0, 0, mpBarWidth, barHeight, 0, 50, 26);
			if (SceneManager.boss != null) {
				graphics.setClip(0, 0, 240, 320);
				int y = 318 - UiAssets.getConfirmHeight() - 2 - 5;
				graphics.setColor(16711680);
				Creature boss = (Creature) SceneManager.boss;
				// Fixed-point share of the boss's remaining baseDamage, out of 236 pixels.
				// Example: maxDamage 500, baseDamage 250 gives 60416 / 500 = 120, then 120 * 250
				// >> 8 = 117 pixels.
				graphics.fillRect(2, y, (236 << 8) / boss.maxDamage * boss.baseDamage >> 8, 5);
				graphics.setColor(16777215);
				graphics.drawRect(2, y, 235, 5);
			}
			graphics.setClip(0, 0, 240, 320);
			UiAssets.drawButton(graphics, (byte) 2, true);
			// When hintVisible is set the button shows only while bit 3 of frameCount is set, so
			// it blinks eight frames on and eight frames off.
			if (!hintVisible || hintVisible && (GameCanvas.frameCount & 8L) != 0L) {
				UiAssets.drawButton(graphics, (byte) 3, false);
			}
			// Scene objects advance from paint, not update, and only when neither pause flag is
			// set and no dialog is open.
			if (!pausedForAnimation && !waitingForInteraction && transitionProgress == 100) {
				SceneManager.getInstance().updateObjects();
			}
			break;
		case 2:
			characterMenu.paint(graphics);
			break;
		case 3:
			subStateLoad.paint(graphics);
			break;
		case 4:
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			subStateEnd.paint(graphics);
			break;
		default:
			break;
		}
		// The dialog is painted last so it sits over whichever state is below it.
		if (transitionProgress != 100) {
			overlayMenu.render(graphics);
		}
	}

	public final void restore() {
		pendingState = previousState;
	}

	/**
	 * One play frame. It handles pending dialogs and pauses, applies status particles, drains
	 * every queued event, updates actors, camera and effects, tracks the current room, reads menu
	 * keys, regenerates MP, then ticks messages and timers.
	 */
	private void processEvents() {
		if (hasPendingItemUse) {
			selectedItem = 11 + SceneManager.eventValues[4];
			pendingState = 112;
			hasPendingItemUse = false;
		}
		if (waitingForInteraction) {
			if (SceneManager.boss != null && !SceneManager.boss.paused) {
				SceneManager.boss.update();
				if (SceneManager.boss.paused) {
					pendingState = 119;
				}
			}
			EffectPool.getInstance().update();
			return;
		}
		// The animation pause ends on the first frame whose frameCount is a multiple of 28. Until
		// then the player's dirty flag is kept cleared.
		if (pausedForAnimation) {
			SceneManager.player.dirty = false;
			if (GameCanvas.frameCount % 28L == 0L) {
				pausedForAnimation = false;
			}
			EffectPool.getInstance().update();
			return;
		}
		switch (GameState.statusEffect) {
		case 1:
			spawnHitEffect(3);
			break;
		case 3:
			spawnHitEffect(0);
			break;
		case 4:
			spawnHitEffect(9);
			break;
		case 5:
			spawnHitEffect(1);
			break;
		default:
			break;
		}
		// Waiting for hpBarWidth to match its target lets the HP drain animation finish before the
		// game-over dialog (120) opens.
		if (SceneManager.player.paused && hpBarWidth == hpBarTargetWidth) {
			pendingState = 120;
		}
		// Every event is handled in this frame. A continue skips the rest of one event's handling
		// and moves to the next.
		while (EventQueue.getInstance().activeCount() > 0) {
			GameEvent event;
			switch ((event = EventQueue.getInstance().nextEvent()).type) {
			case 0:
				Actor actor;
				if ((actor = SceneManager.sceneObjects[event.targetId]) != null) {
					actor.setFacing(event.value > 0);
				}
				break;
			case 1:
				if ((actor = SceneManager.sceneObjects[event.targetId]) != null) {
					switch (actor.kind) {
					case 22:
						Actor creature = SceneManager.player;
						// Player modes 7, 9 and 16 need slot 4 equipment, and modes 8, 10 and 17
						// need slot 5 equipment. Without it the event is dropped by continue. With
						// it, phase is set first and the break falls through to setMode.
						switch (event.value) {
						case 7:
						case 9:
						case 16:
							if (SceneManager.lastSceneType >= 0) {
								switch (SceneManager.lastSceneType) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
									creature.phase = 1;
									break;
								default:
									break;
								}
								break;
							}
							continue;
						case 8:
						case 10:
						case 17:
							if (SceneManager.lastAnimType >= 0) {
								switch (SceneManager.lastAnimType) {
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
									creature.phase = 0;
									break;
								default:
									break;
								}
								break;
							}
							continue;
						default:
							break;
						}
						creature.setMode((byte) event.value);
						break;
					default:
						actor.setMode((byte) event.value);
						break;
					}
				}
				break;
			case 2:
			case 10:
				// Spawns an actor from the pool layer with the same index as event.value. For
				// layers 5 to 10 fired by the player, the slot 5 item's cost for its current state
				// is taken from MP first. If MP is too low, message 76 is posted and nothing
				// spawns.
				switch (event.value) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
					returnActorToPool(event, SceneManager.layers[event.value]);
					break;
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					if (event.targetId == SceneManager.player.slot) {
						EntityData entity = GameState.equipSlots[5];
						if (GameState.spiritCurrent < entity.specialByLevel[entity.state]) {
							EventQueue.getInstance().post(13, 76);
							break;
						}
						adjustMp(-entity.specialByLevel[entity.state]);
					}
					returnActorToPool(event, SceneManager.layers[event.value]);
					break;
				default:
					break;
				}
				break;
			case 3:
				// A spawned actor has finished. It is paused, marked dirty and put back in its
				// pool layer, unless the player spawned it and the matching equipment layer has
				// changed since, in which case it is removed. Kinds 16 to 20 go back through
				// layers 6 to 10.
				if ((actor = SceneManager.sceneObjects[event.targetId]) != null) {
					switch (actor.kind) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						actor.paused = true;
						actor.dirty = true;
						if (actor.parent.kind == 22 && SceneManager.lastSceneType != actor.kind) {
							SceneManager.getInstance().removeObject(actor);
							break;
						}
						SceneManager.layers[actor.kind].add(actor);
						break;
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						GameState.dirty = false;
						returnActorToPool(actor, actor.kind);
						break;
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 21:
						actor.paused = true;
						actor.dirty = true;
						SceneManager.layers[actor.kind].add(actor);
						break;
					case 16:
						returnActorToPool(actor, 6);
						break;
					case 17:
						returnActorToPool(actor, 7);
						break;
					case 18:
						returnActorToPool(actor, 8);
						break;
					case 19:
						returnActorToPool(actor, 9);
						break;
					case 20:
						returnActorToPool(actor, 10);
						break;
					default:
						break;
					}
				}
				break;
			case 4:
				handleEvent(event);
				break;
			case 5:
				// flag 1 aimed at the player is a status tick. Each loss is cut by the matching
				// resistance and capped so the value never drops below 1. Example: magicCurrent 5
				// with a loss of 8 becomes a loss of 4, leaving 1, and magicCurrent 1 takes no
				// loss.
				if (event.flag == 1) {
					if (event.value == SceneManager.player.slot) {
						if (GameState.magicCurrent > 0) {
							int hpLoss = GameState.statusHpLoss;
							switch (GameState.statusEffect) {
							case 1:
								hpLoss = applyPercentReduction(hpLoss, GameState.speedTotal);
								break;
							case 4:
								hpLoss = applyPercentReduction(hpLoss, GameState.critTotal);
								break;
							case 5:
								hpLoss = applyPercentReduction(hpLoss, GameState.dodgeTotal);
								break;
							default:
								break;
							}
							if (GameState.magicCurrent - hpLoss < 1) {
								hpLoss = GameState.magicCurrent - 1;
							}
							adjustHp(-hpLoss);
							applyDamage(SceneManager.player, -hpLoss, 0);
						}
						if (GameState.spiritCurrent > 0) {
							int mpLoss = GameState.statusMpLoss;
							switch (GameState.statusEffect) {
							case 1:
								mpLoss = applyPercentReduction(mpLoss, GameState.speedTotal);
								break;
							case 4:
								mpLoss = applyPercentReduction(mpLoss, GameState.critTotal);
								break;
							case 5:
								mpLoss = applyPercentReduction(mpLoss, GameState.dodgeTotal);
								break;
							default:
								break;
							}
							if (GameState.spiritCurrent - mpLoss < 1) {
								mpLoss = GameState.spiritCurrent - 1;
							}
							adjustMp(-mpLoss);
							applyDamage(SceneManager.player, -mpLoss, 1);
						}
					}
					break;
				}
				// Otherwise targetId is the hitting actor and value the actor hit. First come hits
				// by actors whose parent is the player; after that, hits by creatures on the
				// player.
				actor = SceneManager.sceneObjects[event.targetId];
				if (actor.parent == SceneManager.player) {
					Creature creature;
					switch ((creature = (Creature) SceneManager.sceneObjects[event.value]).kind) {
					case 11:
					case 12:
					case 13:
					case 14:
						if (GameState.isUnlocked(3)) {
							creature.setMode((byte) 6);
						}
						break;
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
						// tag holds the startId of the last attack that hit this creature, so one
						// attack does damage only once even if it overlaps on several frames.
						if (actor.startId != creature.tag) {
							creature.tag = actor.startId;
							applyDamage(creature, ((Creature) actor).dirCode, true);
							if (creature.baseDamage <= 0) {
								creature.setMode((byte) 6);
								int i2;
								// Reward multiplier from the gap between stage and creature level,
								// using integer division: stage 12 against level 5 gives 1 - 0 =
								// 1, stage 25 against level 5 gives 1 - 2 = -1, raised to 0, and
								// stage 5 against level 20 gives 1 - (-1) = 2.
								if ((i2 = 1 - (GameState.stageIndex - creature.baseSpeed) / 10) < 0) {
									i2 = 0;
								}
								int i3;
								// When advanceProgress returns true, play pauses for the
								// animation, frameCount is reset, the zero-delta adjust calls
								// resync both bars to the new totals, and 25 particles burst from
								// the player.
								if (GameState.advanceProgress(i3 = creature.baseCooldown * i2)) {
									pausedForAnimation = true;
									GameCanvas.frameCount = 0L;
									adjustHp(0);
									adjustMp(0);
									for (int i = 0; i < 25; i++) {
										int a = MathUtil.randomRange(0, 180);
										EffectPool.getInstance().spawn(SceneManager.player.posX, SceneManager.player.posY,
												MathUtil.cos(a) * 10, -MathUtil.sin(a) * 5, -MathUtil.cos(a) << 1, -MathUtil.sin(a), i, MathUtil.sin(a) * 18 >> 8,
												3, 5, SceneManager.player.slot);
									}
									spawnSkillEffect(0);
								}
								GameData.elapsed += 1L;
							}
							int a = MathUtil.randomRange(4, 6);
							EffectPool.getInstance().spawn(creature.boundLeft + creature.boundRight >> 1, creature.boundTop + creature.boundBottom >> 1, 0, 0, 0, 0, 1, 3, a, 0, -1);
						}
						break;
					case 36:
						if (GameState.isUnlocked(2) && actor.startId != creature.tag) {
							creature.tag = actor.startId;
							applyDamage(creature, ((Creature) actor).dirCode, true);
							if (creature.baseDamage <= 0) {
								creature.setMode((byte) 6);
								break;
							}
							creature.setMode((byte) 7);
						}
						break;
					case 37:
					case 38:
					case 39:
					case 40:
					case 41:
						if (GameState.isUnlocked(7)) {
							creature.setMode((byte) 6);
						}
						break;
					default:
						break;
					}
					break;
				}
				Creature creature = (Creature) actor;
				PlayerController controller = (PlayerController) SceneManager.player;
				// The player's tag works like a creature's: one attack instance damages the player
				// only once. The evade roll comes first, then status 3, and either ends the hit
				// without damage.
				if (actor.startId != SceneManager.player.tag) {
					SceneManager.player.tag = actor.startId;
					int a;
					if ((a = MathUtil.randomRange(0, 100)) < GameState.evadeTotal) {
						EventQueue.getInstance().post(13, 77);
						spawnSkillEffect(3);
						break;
					}
					if (GameState.statusEffect == 3) {
						EventQueue.getInstance().post(13, 78);
						break;
					}
					// Elements 1 to 3 start a 140-frame status timer. It is stored in the field for
					// that element so it can be ended later.
					if (creature.dirCode == 3 || creature.dirCode == 1 || creature.dirCode == 2) {
						int ticks = 0;
						int status = 0;
						int messageId = -1;
						int effectKind = -1;
						switch (creature.dirCode) {
						case 1:
							ticks = 10;
							status = 4;
							messageId = 82;
							effectKind = 7;
							break;
						case 2:
							ticks = 10;
							status = 5;
							messageId = 83;
							effectKind = 8;
							break;
						case 3:
							ticks = 10;
							status = 1;
							messageId = 80;
							effectKind = 1;
							break;
						default:
							break;
						}
						// A new status replaces any current one. Its per-tick HP and MP losses
						// come from the creature's attackRange and attackDelay, and the timer runs
						// 10 ticks of 14 frames each.
						GameState.resetState();
						GameState.statusHpLoss = creature.attackRange;
						GameState.statusMpLoss = creature.attackDelay;
						GameTimer timer = TimerManager.getInstance().addTimer(0, ticks * 14, 14, null, new StatusTickAction(this), new StateResetAction(this));
						GameState.statusEffect = (byte) status;
						EventQueue.getInstance().post(13, messageId);
						spawnSkillEffect(effectKind);
						switch (creature.dirCode) {
						case 1:
							GameState.burnTimer = timer;
							break;
						case 2:
							GameState.freezeTimer = timer;
							break;
						case 3:
							GameState.poisonTimer = timer;
							break;
						default:
							break;
						}
					} else if (creature.dirCode == 4) {
						int a2;
						if ((a2 = MathUtil.randomRange(0, 100)) >= GameState.luckTotal) {
							int i2;
							// Steals a fixed-point percentage of gold unless the luck roll
							// succeeds. Example: gold 500, attackPower 10 gives 128000 * 10 / 100
							// = 12800, then >> 8 = 50 gold taken.
							GameState.addGold(-(i2 = (GameState.gold << 8) * creature.attackPower / 100 >> 8));
							applyDamage(SceneManager.player, -i2, 3);
						} else {
							spawnSkillEffect(5);
						}
					}
					// Contact damage applies only when player.active is false. It is the
					// creature's baseDefense minus hpTotal, at least 1. The player then turns
					// toward the attacker and either enters mode 18 when HP is gone or mode 15,
					// except while in modes 12, 4 or 10.
					if (!SceneManager.player.active) {
						int i2;
						if ((i2 = creature.baseDefense - GameState.hpTotal) <= 0) {
							i2 = 1;
						}
						adjustHp(-i2);
						applyDamage(SceneManager.player, -i2, 0);
						switch (creature.kind) {
						case 11:
						case 12:
						case 13:
						case 14:
							SceneManager.player.setFacing(!creature.facingRight);
							break;
						case 23:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 30:
							SceneManager.player.setFacing(creature.posX < SceneManager.player.posX);
							break;
						default:
							break;
						}
						if (GameState.magicCurrent <= 0) {
							SceneManager.player.setMode((byte) 18);
							break;
						}
						controller.setLooping(true);
						if (SceneManager.player.mode != 12 && SceneManager.player.mode != 4 && SceneManager.player.mode != 10) {
							SceneManager.player.setMode((byte) 15);
						}
					}
				}
				break;
			case 7:
				// A targetId of 0 or less marks a possible drop. Its absolute value encodes
				// category * 100 + index, and the drop happens only when the category and index
				// exist and the 0 to 999 roll lies in the prop's [score, tick) range. Example:
				// -105 is category 1, index 5, which spawns object kind 64 + 5 = 69 at (value,
				// flag).
				if (event.targetId <= 0) {
					event.targetId = Math.abs(event.targetId);
					int a;
					a = MathUtil.randomRange(0, 1000);
					new StringBuffer().append("Treasure, rand = ").append(a).toString();
					int i2 = event.targetId % 100;
					int i3;
					EntityData entity;
					if ((i3 = event.targetId / 100) < GameData.propCount
							&& i2 < GameData.propOffsets[i3 + 1]
									- GameData.propOffsets[i3]
							&& (entity = GameData.props[GameData.propOffsets[i3] + i2]).score <= a && a < entity.tick) {
						new StringBuffer().append("Treasure, propID = ").append(event.targetId).append(", 随机").toString();
						int i4 = 0;
						switch (i3) {
						case 0:
							i4 = 51;
							break;
						case 1:
							i4 = 64;
							break;
						case 3:
							i4 = 73;
							break;
						case 4:
							i4 = 79;
							break;
						case 5:
							i4 = 84;
							break;
						case 6:
							i4 = 90;
							break;
						default:
							break;
						}
						(actor = SceneManager.getInstance().createObject(i4 + i2)).setPosition(event.value, event.flag);
						EffectPool.getInstance().spawn(event.value, event.flag, 0, 0, 0, 0, 0, 3, 9, 0, -1);
					}
				}
				break;
			case 8:
				actor = SceneManager.sceneObjects[event.targetId];
				int i2 = 0;
				// Pickup reverses the drop encoding. Kinds 90 to 92 add gold straight from the
				// prop's price. Other kinds are turned back into a prop index through each
				// category's kind range, and categories 1, 3, 4 and 5 also start the hint blink.
				if (actor.kind == 90 || actor.kind == 91 || actor.kind == 92) {
					i2 = GameData.propOffsets[6] + actor.kind - 90;
					GameState.addGold(GameData.props[i2].priceByLevel[0]);
					SceneManager.getInstance().removeObject(actor);
				} else {
					if (actor.kind >= 51 && actor.kind < 51 + (GameData.propOffsets[1] - GameData.propOffsets[0])) {
						i2 = GameData.propOffsets[0] + (actor.kind - 51);
					} else if (actor.kind >= 64 && actor.kind < 64 + (GameData.propOffsets[2] - GameData.propOffsets[1])) {
						i2 = GameData.propOffsets[1] + (actor.kind - 64);
						hintVisible = true;
					} else if (actor.kind >= 73 && actor.kind < 73 + (GameData.propOffsets[4] - GameData.propOffsets[3])) {
						i2 = GameData.propOffsets[3] + (actor.kind - 73);
						hintVisible = true;
					} else if (actor.kind >= 79 && actor.kind < 79 + (GameData.propOffsets[5] - GameData.propOffsets[4])) {
						i2 = GameData.propOffsets[4] + (actor.kind - 79);
						hintVisible = true;
					} else if (actor.kind >= 84 && actor.kind < 84 + (GameData.propOffsets[6] - GameData.propOffsets[5])) {
						i2 = GameData.propOffsets[5] + (actor.kind - 84);
						hintVisible = true;
					} else if (actor.kind >= 90 && actor.kind < 90 + (GameData.propOffsets[7] - GameData.propOffsets[6])) {
						i2 = GameData.propOffsets[6] + (actor.kind - 90);
					} else {
						new StringBuffer().append("[error]:无法解析的道具actorClassID, actorClassID = ").append(actor.kind).append(", in SubStatePlay._Event_Process_GET_TREASURE()").toString();
					}
					GameData.levelUp(GameData.props[i2].width);
					SceneManager.getInstance().removeObject(actor);
				}
				MessageBox.getInstance().addMessage(new StringBuffer().append(PixelText.getString(85)).append(GameData.props[i2].name).toString());
				break;
			case 9:
				// The player left the room through edge targetId (0 left, 1 top, 2 right, 3
				// bottom). The global tile on that edge is stored and the edge saved in
				// activeSlot, so the reload in load() steps 2 or 3 tiles past it into the next
				// room.
				int c1 = event.value;
				switch (event.targetId) {
				case 0:
					GameData.hitCount = playerTileX * 15;
					GameData.tickCount = playerTileY * 15 + SceneManager.player.posY / TileMap.tileHeight;
					break;
				case 1:
					GameData.hitCount = playerTileX * 15 + c1 / TileMap.tileWidth;
					GameData.tickCount = playerTileY * 15;
					break;
				case 2:
					GameData.hitCount = playerTileX * 15 + TileMap.mapWidth;
					GameData.tickCount = playerTileY * 15 + SceneManager.player.posY / TileMap.tileHeight;
					break;
				case 3:
					GameData.hitCount = playerTileX * 15 + c1 / TileMap.tileWidth;
					GameData.tickCount = playerTileY * 15 + TileMap.mapHeight;
					break;
				default:
					break;
				}
				GameData.activeSlot = (byte) event.targetId;
				GameCanvas.beginLoad((byte) 8, false);
				break;
			case 11:
				switch (event.targetId) {
				case 3:
					resumeFlag = event.value > 0;
					break;
				case 112:
					selectedItem = event.value;
					break;
				default:
					break;
				}
				// targetId becomes the next pendingState, so this event can switch sub state or
				// open any dialog id.
				byte b1 = (byte) event.targetId;
				this.pendingState = b1;
				break;
			case 12:
				if ((actor = SceneManager.sceneObjects[event.targetId]) != null) {
					SceneManager.getInstance().removeObject(actor);
				}
				break;
			case 13:
				MessageBox.getInstance().addMessage(
				PixelText.getString(event.targetId));
				break;
			default:
				break;
			}

		}
		// The queue is cleared after draining, so events posted while handling waits for the next
		// frame's load reset and do not carry over.
		EventQueue.getInstance().clear();
		for (int i1 = 0; i1 < SceneManager.objectCount; i1++) {
			if (SceneManager.drawList[i1] == null) {
				continue;
			}
			SceneManager.drawList[i1].update();
		}
		EffectPool.getInstance().update();
		CameraView.update();
		// Works out the current room from the player's pixel position. A change is written to
		// GameData and marked visited, so the minimap and the next load see it.
		int i1 = playerTileX
				+ SceneManager.player.posX / TileMap.tileWidth / 15;
		int i2 = playerTileY
				+ SceneManager.player.posY / TileMap.tileHeight / 15;
		if (i1 != GameData.curLevel || i2 != GameData.selectedIndex) {
			GameData.curLevel = i1;
			GameData.selectedIndex = i2;
			GameData.setFlag(GameData.curLevel, GameData.selectedIndex);
		}
		// Menu keys are ignored in mode 18. When several keys are tapped in one frame, the last
		// check wins.
		if (SceneManager.player.mode != 18) {
			if (GameCanvas.isKeyTapped(131072)) {
				pendingState = 4;
			}
			if (GameCanvas.isKeyTapped(262144)) {
				pendingState = 2;
			}
			if (GameCanvas.isKeyTapped(2048)) {
				pendingState = 3;
			}
		}
		
		if ((SceneManager.player.mode == 0 || SceneManager.player.mode == 4)
				&& GameState.isUnlocked(8) && GameCanvas.frameCount % 14L == 0L
				&& GameState.spiritCurrent < GameState.spiritTotal) {
			
			int i3;
			// Regenerates about 1% of spiritTotal, at least 1, every 14 frames while the player is
			// in mode 0 or 4. Example: spiritTotal 250 gives 64000 / 100 = 640, then >> 8 = 2 MP.
			if((i3 = (GameState.spiritTotal << 8) / 100 >> 8) <= 0) {
				i3 = 1;
			}
			adjustMp(i3);
		}
		MessageBox.getInstance().update();
		TimerManager.getInstance().tick();
	}

	/**
	 * Takes an actor from the given pool layer, or creates one when the layer is empty, then
	 * activates it at the event's position and links it to the actor in targetId. Returns quietly
	 * if creation fails.
	 */
	private static void returnActorToPool(GameEvent event, GrowableArray bucket) {
		Actor actor = SceneManager.sceneObjects[event.targetId];
		Creature creature;
		if (bucket.size() <= 0) {
			Actor actor1;
			if ((actor1 = SceneManager.getInstance().createObject(event.value)) == null) {
				new StringBuffer().append("[error]:CreateActorRealTime(actorClassID = ").append(event.value).append(")返回值为空, 可能是因为场景中的角色数量超过可分配的个数").toString();
				return;
			}
			creature = (Creature) actor1;
		} else {
			creature = (Creature) bucket.pop();
		}
		creature.paused = false;
		creature.dirty = false;
		if (actor != null) {
			creature.layer = actor.layer;
			actor.child = creature;
		}
		creature.parent = actor;
		creature.setFacing(event.flag > 0);
		creature.posX = event.x;
		creature.posY = event.y;
		if (event.destination != null) {
			creature.setDestination(event.destination);
		}
		// Kind 8 always takes its parent's vertical position instead of the event's y.
		if (creature.kind == 8 && actor != null) {
			creature.posY = actor.posY;
		}
		if (actor != null) {
			// Player-fired actors only take defenseTotal, and the player's child link is cleared
			// again. Creature-fired actors copy the parent's defense, element and attack fields,
			// so a hit by the projectile is scored like a hit by the creature.
			if (actor instanceof PlayerController) {
				actor.child = null;
				creature.baseDefense = GameState.defenseTotal;
				creature.baseRange = 0;
				creature.baseDamage = 0;
				creature.baseCooldown = 0;
				creature.attackPower = 0;
				creature.attackRange = 0;
				creature.attackDelay = 0;
			} else if (actor instanceof Creature) {
				Creature creature1 = (Creature) actor;
				creature.baseDefense = creature1.baseDefense;
				creature.dirCode = creature1.dirCode;
				creature.baseRange = 0;
				creature.baseDamage = 0;
				creature.baseCooldown = 0;
				creature.attackPower = creature1.attackPower;
				creature.attackRange = creature1.attackRange;
				creature.attackDelay = creature1.attackDelay;
			}
		}
		creature.setMode((byte) event.mode);
	}

	/**
	 * Puts a finished actor back in pool layer layer. When the player spawned it and the current
	 * slot 5 layer is a different one, it is removed instead.
	 */
	private static void returnActorToPool(Actor actor, int layer) {
		actor.paused = true;
		actor.dirty = true;
		if (actor.parent.kind == 22
				&& SceneManager.lastAnimType != layer) {
			SceneManager.getInstance().removeObject(actor);
			return;
		}
		SceneManager.layers[layer].add(actor);
	}

	private static int applyPercentReduction(int a, int b) {
		// Fixed-point percentage cut. Example: a 20, b 25 gives 5120 * 75 / 100 = 3840, then >> 8
		// = 15.
		return (a << 8) * (100 - b) / 100 >> 8;
	}

	/**
	 * Subtracts at least 1 from the creature's baseDamage. damageKind 0 uses attackTotal and 5
	 * uses defenseTotal, each minus the creature's baseRange, and any other kind deals 1. With
	 * unlock 5 the call on the last line resolves to the static Actor overload and spawns the
	 * damage digits.
	 */
	private void applyDamage(Creature creature, int damageKind, boolean flag) {
		int amount = 0;
		if (damageKind == 0) {
			amount = GameState.attackTotal - creature.baseRange;
		} else if (damageKind == 5) {
			amount = GameState.defenseTotal - creature.baseRange;
		}
		if (amount <= 0) {
			amount = 1;
		}
		creature.baseDamage -= amount;
		if (GameState.isUnlocked(5)) {
			applyDamage(creature, -amount, 0);
		}
	}

	private void handleEvent(GameEvent event) {
		int b1 = event.targetId;
		int c1 = event.value;
		// targetId 0 only resyncs both bars. Ids 2, 4 and 5 equip prop value from that category,
		// and any other id is ignored.
		if (b1 == 0) {
			adjustHp(0);
			adjustMp(0);
			return;
		}
		if (b1 != 4 && b1 != 5 && b1 != 2) {
			return;
		}
		EntityData entity;
		GameState.setEquipSlot(entity = GameData.props[GameData.propOffsets[b1] + c1], true);
		switch (b1) {
		case 4:
			// Changing the slot 4 item removes every pooled actor of the old layer before the new
			// layer is recorded, so old projectiles are not reused.
			if (SceneManager.lastSceneType >= 0) {
				GrowableArray bucket;
				int size;
				for (int i1 = (size = (bucket = SceneManager.layers[SceneManager.lastSceneType]).size()) - 1; i1 >= 0; i1--) {
					SceneManager.getInstance().removeObject((Creature) bucket.pop());
				}
			}
			SceneManager.lastSceneType = c1 + 0;
			return;
		case 5:
			// Changing the slot 5 item does the same for layers 5 to 10, and also empties the
			// paired layer 16 to 20 for old layers 6 to 10.
			if (SceneManager.lastAnimType >= 0) {
				GrowableArray bucket;
				int size;
				for (int i1 = (size = (bucket = SceneManager.layers[SceneManager.lastAnimType]).size()) - 1; i1 >= 0; i1--) {
					SceneManager.getInstance().removeObject((Creature) bucket.pop());
				}
				GrowableArray bucket1 = null;
				switch (SceneManager.lastAnimType) {
				case 6:
					bucket1 = SceneManager.layers[16];
					break;
				case 7:
					bucket1 = SceneManager.layers[17];
					break;
				case 8:
					bucket1 = SceneManager.layers[18];
					break;
				case 9:
					bucket1 = SceneManager.layers[19];
					break;
				case 10:
					bucket1 = SceneManager.layers[20];
					break;
				default:
					break;
				}
				if (bucket1 != null) {
					int size2;
					for (int i1 = (size2 = bucket1.size()) - 1; i1 >= 0; i1--) {
						SceneManager.getInstance().removeObject((Creature) bucket1.pop());
					}
				}
			}
			SceneManager.lastAnimType = c1 + 5;
			break;
		default:
			break;
		}
	}

	private void adjustHp(int delta) {
		// A full bar ignores healing and an empty bar ignores damage. A delta of 0 passes both
		// checks and only recomputes the bar width from the current values.
		if (GameState.magicCurrent >= GameState.magicTotal && delta > 0) {
			return;
		}
		if (GameState.magicCurrent <= 0 && delta < 0) {
			return;
		}
		if ((GameState.magicCurrent += delta) > GameState.magicTotal) {
			GameState.magicCurrent = GameState.magicTotal;
		}
		if (GameState.magicCurrent < 0) {
			GameState.magicCurrent = 0;
		}
		int target = hpBarImage.getWidth() * 1000 / GameState.magicTotal
				* GameState.magicCurrent / 1000;
		// Choose the animation: grow toward the new width, or drop to it at once while
		// hpBarTargetWidth keeps the old width for the trailing strip.
		if (delta < 0) {
			if (hpBarWidth < target) {
				hpBarTargetWidth = target;
				hpBarGrowing = true;
				return;
			}
		} else if (hpBarWidth <= target) {
			hpBarTargetWidth = target;
			hpBarGrowing = true;
			return;
		}
		hpBarWidth = target;
		hpBarGrowing = false;
	}

	private void adjustMp(int delta) {
		if (GameState.spiritCurrent >= GameState.spiritTotal && delta > 0) {
			return;
		}
		if (GameState.spiritCurrent <= 0 && delta < 0) {
			return;
		}
		if ((GameState.spiritCurrent += delta) > GameState.spiritTotal) {
			GameState.spiritCurrent = GameState.spiritTotal;
		}
		if (GameState.spiritCurrent < 0) {
			GameState.spiritCurrent = 0;
		}
		// Same scaling as the HP bar, using spiritCurrent out of spiritTotal.
		int target = mpBarImage.getWidth() * 1000 / GameState.spiritTotal
				* GameState.spiritCurrent / 1000;
		if (delta < 0) {
			if (mpBarWidth < target) {
				mpBarTargetWidth = target;
				mpBarGrowing = true;
				return;
			}
		} else if (mpBarWidth <= target) {
			mpBarTargetWidth = target;
			mpBarGrowing = true;
			return;
		}
		mpBarWidth = target;
		mpBarGrowing = false;
	}

	// spawns floating digit effects for the given amount above the actor
	private static void applyDamage(Actor actor, int amount, int kind) {
		// Digits are stored ones first, with a sign glyph last: 10 for positive, 11 for negative.
		// Example: -35 gives [5, 3, 11] and count 3. Eleven slots fit ten int digits and the sign,
		// and an amount of 0 spawns nothing.
		int[] digits = new int[11];
		int absValue = Math.abs(amount);
		int count = 0;
		while (absValue != 0) {
			digits[count] = absValue % 10;
			absValue /= 10;
			count++;
		}
		if (amount != 0) {
			digits[count] = amount > 0 ? 10 : 11;
			count++;
		}
		int y1 = MathUtil.randomRange(actor.boundTop, actor.boundTop - 15);
		int spin = 5 * MathUtil.sin(MathUtil.randomRange(180, 270));
		int baseFrame = 0;
		switch (kind) {
		case 0:
			baseFrame = 0;
			break;
		case 1:
			baseFrame = 13;
			break;
		case 2:
		case 3:
			baseFrame = 26;
			break;
		default:
			break;
		}
		int[] frameSize;
		int glyphStep;
		// Each glyph is as wide as frame 0 of animation 42. k = 0, the ones digit, sits furthest
		// right, so the number reads left to right with the sign first.
		int totalWidth = (glyphStep = (frameSize = SceneManager.animations[42].getVisibleRect(0, false, false))[2] - frameSize[0]) * count;
		for (int k = 0; k < count; k++) {
			EffectPool.getInstance().spawn(actor.posX + (totalWidth / 2) - k * glyphStep, y1, 0, spin, 0, 256, 0, 10, 2, baseFrame + digits[k], actor.slot);
		}
	}

	private static void spawnHitEffect(int kind) {
		// One status particle at a random point inside the player's bounds, drifting with random
		// motion for 5 to 9 frames.
		int x1 = MathUtil.randomRange(SceneManager.player.boundLeft, SceneManager.player.boundRight);
		int y1 = MathUtil.randomRange(SceneManager.player.boundBottom, SceneManager.player.boundTop);
		int spin = 2 * MathUtil.sin(MathUtil.randomRange(180, 270));
		int angle = MathUtil.sin(MathUtil.randomRange(180, 270));
		int life = MathUtil.randomRange(5, 9);
		EffectPool.getInstance().spawn(x1, y1, 0, spin, 0, angle, 0, life, 7, kind, SceneManager.player.slot);
	}

	private static void spawnSkillEffect(int kind) {
		EffectPool.getInstance().spawn(SceneManager.player.boxesOut[1][0],
				SceneManager.player.boxesOut[1][1] - 10, 0, -256, 0, 0, 0, 8, 10, kind, SceneManager.player.slot);
	}

	/**
	 * Picks the dialog's action. Dialogs 106, 107 and 112 just close. Dialog 113 resets and
	 * restarts on yes and closes on no. Dialog 119 loads the splash screen and 120 loads the main
	 * screen. Unlisted ids return null.
	 */
	private Action createSubState(int id, boolean flag) {
		Action action = null;
		switch (id) {
		case 106:
		case 112:
			action = new CloseGameDialogAction(this);
			break;
		case 107:
			action = new CloseGameDialogAction(this);
			break;
		case 113:
			if(flag) {
				action = new ResetAndStartAction(this);
			} else {
				action = new CloseGameDialogAction(this);
			}		
			break;
		case 119:
			action = new LoadSplashScreenAction(this);
			break;
		case 120:
			action = new LoadMainScreenAction(this);
			break;
		default:
			break;
		}
		return action;
	}

	/**
	 * Reloads data and state, then queues message 79, dialog 106 and a type-1 event carrying the
	 * save statue's slot and 6.
	 */
	static void resetAndStart(GameScreen screen) {
		GameData.refreshAll();
		GameState.resetState();
		EventQueue.getInstance().post(13, 79);
		screen.pendingState = 106;
		EventQueue.getInstance().post(1, SceneManager.saveStatue.slot, 6);
	}
}
