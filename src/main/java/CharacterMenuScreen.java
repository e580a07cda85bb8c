/*
 * Runs a multi-page menu as a state machine driven by nextState, which update() reads once per
 * frame. Values below 100 tear down the current page and build another: an overview grid (10),
 * item pages over slices of GameData.props (0, 1, 3, 4, 5, 7), a stats summary (12) or an embedded
 * MainScreen (11). Values above 100 open a ConfirmDialog over the page, and exactly 100 closes it.
 * Each page is drawn once into the shared back buffer TileMap.backGraphics, and paint() only
 * copies that buffer and overlays any dialog. load() must run before the first update(), and
 * unload() undoes the GameState backup taken in load().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene lifecycle: load() once, then update() and paint() each frame, then unload(); pause() and
 * resume() do nothing.
 */
public final class CharacterMenuScreen implements Scene {
	/**
	 * Page being shown; -1 until the first update() processes the request set by load().
	 */
	private byte currentState;
	/**
	 * Page that was left at the last switch; restore() goes back to it.
	 */
	private byte previousState;
	/**
	 * Pending request, -1 for none. Values below 100 are pages, values above 100 are dialogs, and
	 * exactly 100 closes the open dialog.
	 */
	public byte nextState;
	private Scene host;
	/**
	 * 100 means no dialog is open. Any other value routes update() and paint() to confirmDialog
	 * instead of the page.
	 */
	private byte dialogState;
	/**
	 * Graphics of TileMap.backBuffer; every page is drawn here rather than on the screen graphics.
	 */
	private Graphics g;
	/**
	 * Final setTextCell argument for each overview cell. Page 10 turns the value handleInput or
	 * getSelectedItemId returns for a cell into nextState, so these values are the pages the grid
	 * opens.
	 */
	private byte[] col_stats;
	/**
	 * String ids of the overview labels, in cell order (row i/4, column i%4). Pages also index it
	 * with (selectedRow<<2)+selectedCol to reuse the chosen cell's label as their title.
	 */
	private byte[] g_items;
	/**
	 * Stat ids drawn on the overview page; drawPageText uses each as both a string id and a
	 * statText case.
	 */
	private byte[] overviewStats;
	/**
	 * Overview grid cursor, kept across page switches so that returning to page 10 reselects the
	 * same cell.
	 */
	private int selectedRow;
	private int selectedCol;
	/**
	 * Stat ids per page, indexed by state. Entries left null make pageCount return 0 and
	 * drawPageText return at once.
	 */
	private byte[][] page_stats;
	/**
	 * Action ids per page offered in the popup; update() handles 64, 65, 66 and 67.
	 */
	private byte[][] page_actions;
	/**
	 * Row ids of the summary page; buildMenuRows maps each one to a value.
	 */
	private byte[] statLabels;
	private RichTextBox leftText;
	private RichTextBox rightText;
	private CLayout mainLayout;
	private CLayout popupLayout;
	/**
	 * Three-value arrays passed to setCellMaxWidths and setTextCell. updateRowHighlight gives
	 * maxWidthScale to the equipped row and minWidthScale to every other row.
	 */
	private int[] minWidthScale;
	private int[] maxWidthScale;
	private Image[] typeIcons;
	private Image[] downIcons;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int popupX;
	private int popupY;
	private int popupWidth;
	private int popupHeight;
	private int textHeight;
	private int textColX;
	private int textColY;
	/**
	 * Scratch copy of the selected prop. showLevelInfo bumps its state to preview the next level
	 * without touching the real prop.
	 */
	private EntityData levelSnapshot;
	private MainScreen mainScreen;
	/**
	 * Text line height plus four pixels of spacing, used for every row of stat text.
	 */
	private int rowHeight;
	private ConfirmDialog confirmDialog;
	private Image panelImage;
	private int imageHeight;
	private Image fireBarImage;

	/**
	 * Keeps only the host, whose restore() is called when the overview is cancelled; all other
	 * setup waits for load().
	 */
	public CharacterMenuScreen(Scene host) {
		this.currentState = -1;
		this.previousState = -1;
		this.nextState = -1;
		this.host = null;
		this.dialogState = 0;
		this.g = null;
		this.col_stats = null;
		this.g_items = null;
		this.overviewStats = null;
		this.selectedRow = 0;
		this.selectedCol = 0;
		this.page_stats = null;
		this.page_actions = null;
		this.statLabels = null;
		this.leftText = null;
		this.rightText = null;
		this.mainLayout = null;
		this.popupLayout = null;
		this.minWidthScale = null;
		this.maxWidthScale = null;
		this.typeIcons = null;
		this.downIcons = null;
		this.panelX = 0;
		this.panelY = 0;
		this.panelWidth = 0;
		this.panelHeight = 0;
		this.popupX = 0;
		this.popupY = 0;
		this.popupWidth = 0;
		this.popupHeight = 0;
		this.textHeight = 0;
		this.textColX = 0;
		this.textColY = 0;
		this.levelSnapshot = null;
		this.mainScreen = null;
		this.rowHeight = 0;
		this.confirmDialog = null;
		this.panelImage = null;
		this.imageHeight = 0;
		this.fireBarImage = null;
		this.host = host;
	}

	/**
	 * Allocates the page tables, icons and text boxes, then sets nextState to 10 so the first
	 * update() builds the overview.
	 */
	public final void load() {
		this.rowHeight = PixelText.pixelHeight + 4;
		// Pairs with GameState.restoreState() in unload(), so changes made while browsing can be
		// rolled back on exit.
		GameState.backupState();
		// The snapshot gets its own ten-entry per-level arrays before it is passed to
		// EntityData.copyFrom as a destination.
		EntityData levelEntry = new EntityData();
		levelEntry.attackByLevel = new short[10];
		levelEntry.hpByLevel = new short[10];
		levelEntry.attackPercentByLevel = new short[10];
		levelEntry.defensePercentByLevel = new short[10];
		levelEntry.hpPercentByLevel = new short[10];
		levelEntry.critByLevel = new byte[10];
		levelEntry.dodgeByLevel = new byte[10];
		levelEntry.speedByLevel = new byte[10];
		levelEntry.luckByLevel = new byte[10];
		levelEntry.evadeByLevel = new byte[10];
		levelEntry.magicByLevel = new short[10];
		levelEntry.spiritByLevel = new short[10];
		levelEntry.magicGainByLevel = new short[10];
		levelEntry.spiritGainByLevel = new short[10];
		levelEntry.skillByLevel = new byte[10];
		levelEntry.specialByLevel = new short[10];
		levelEntry.durationByLevel = new short[10];
		levelEntry.priceByLevel = new short[10];
		levelEntry.frameVisible = new boolean[10];
		levelEntry.name = new String();
		levelEntry.sound = new String();
		this.levelSnapshot = levelEntry;
		this.typeIcons = new Image[2];
		this.typeIcons[0] = ImageLoader.loadImage("arrow_u");
		this.typeIcons[1] = ImageLoader.loadImage("arrow_u");
		this.downIcons = new Image[2];
		this.downIcons[0] = ImageLoader.loadImage("arrow_d");
		this.downIcons[1] = ImageLoader.loadImage("arrow_d");
		this.panelImage = UiAssets.loadPanelImage;
		this.imageHeight = UiAssets.loadPanelHeight;
		this.fireBarImage = UiAssets.fireBarImage;
		this.minWidthScale = new int[]{1315599, 5393989, 9408399};
		this.maxWidthScale = new int[]{224000, 5859403, 9408399};
		this.g = TileMap.backGraphics;
		this.col_stats = new byte[]{5, 4, 3, 0, 1, 12, 11};
		this.g_items = new byte[]{25, 29, 30, 26, 27, 32, 28};
		this.selectedRow = 0;
		this.overviewStats = new byte[]{33, 40, 36, 41, 34, 35, 37, 39, 38, 44, 46, 45, 42, 43};
		// Sized by GameData.propCount and indexed by page state. Only pages 0, 1, 3, 4, 5 and 7
		// get entries.
		this.page_stats = new byte[GameData.propCount][];
		this.page_stats[5] = new byte[]{47, 40, 34, 38, 50, 39};
		this.page_stats[4] = new byte[]{47, 40, 34, 35, 37, 44, 46, 45, 42, 43};
		this.page_stats[3] = new byte[]{47, 40, 34, 35, 39, 44, 46, 45, 42, 43};
		this.page_stats[0] = new byte[]{47, 40};
		this.page_stats[1] = new byte[]{47, 40};
		this.page_stats[7] = new byte[0];
		this.page_actions = new byte[GameData.propCount][];
		this.page_actions[5] = new byte[]{65, 64};
		this.page_actions[4] = new byte[]{65, 64};
		this.page_actions[3] = new byte[]{65, 64};
		this.page_actions[1] = new byte[]{67};
		this.page_actions[0] = new byte[]{66, 65};
		this.page_actions[7] = new byte[]{66};
		this.statLabels = new byte[]{51, 52, 53, 54, 55, 56, 57};
		this.leftText = new RichTextBox();
		this.rightText = new RichTextBox();
		this.currentState = -1;
		// A request rather than a direct build, so the overview is constructed inside update() by
		// the same path every page switch uses.
		this.nextState = 10;
	}

	/**
	 * Restores GameState first, then drops the snapshot arrays, layouts, dialog, icons and text
	 * boxes.
	 */
	public final void unload() {
		GameState.restoreState();
		EntityData snapshot = this.levelSnapshot;
		snapshot.attackByLevel = null;
		snapshot.hpByLevel = null;
		snapshot.attackPercentByLevel = null;
		snapshot.defensePercentByLevel = null;
		snapshot.hpPercentByLevel = null;
		snapshot.critByLevel = null;
		snapshot.dodgeByLevel = null;
		snapshot.speedByLevel = null;
		snapshot.luckByLevel = null;
		snapshot.evadeByLevel = null;
		snapshot.magicByLevel = null;
		snapshot.spiritByLevel = null;
		snapshot.magicGainByLevel = null;
		snapshot.spiritGainByLevel = null;
		snapshot.skillByLevel = null;
		snapshot.specialByLevel = null;
		snapshot.durationByLevel = null;
		snapshot.priceByLevel = null;
		snapshot.frameVisible = null;
		snapshot.name = null;
		snapshot.sound = null;
		this.levelSnapshot = null;
		this.minWidthScale = null;
		this.maxWidthScale = null;
		if (this.mainLayout != null) {
			this.mainLayout.release();
			this.mainLayout = null;
		}

		if (this.popupLayout != null) {
			this.popupLayout.release();
			this.popupLayout = null;
		}

		if (this.confirmDialog != null) {
			this.confirmDialog.release();
			this.confirmDialog = null;
		}

		GraphicsUtil.clearImages(this.typeIcons);
		GraphicsUtil.clearImages(this.downIcons);
		this.g_items = null;
		this.overviewStats = null;
		this.page_actions = null;
		this.page_stats = null;
		this.col_stats = null;
		this.statLabels = null;
		this.leftText.clear();
		this.leftText = null;
		this.rightText.clear();
		this.rightText = null;
		// Flags the tile map so the back buffer this menu drew over gets repainted.
		TileMap.markDirty(true);
	}

	public final void pause() {
	}

	public final void resume() {
	}

	/**
	 * State 11 hands this screen to MainScreen, which can call this method to leave it.
	 */
	public final void restore() {
		this.nextState = this.previousState;
	}

	public final void update() {
		int selection;
		// A request is handled once, at the start of the frame, before any input is read.
		if (this.nextState != -1) {
			// states below 100 switch pages, states above 100 open a dialog over the current page
			if (this.nextState < 100) {
				// A page switch always closes any open dialog first.
				if (this.confirmDialog != null) {
					this.confirmDialog.release();
					this.confirmDialog = null;
				}

				// Teardown depends on what the old page owns. Item pages own both layouts, pages
				// 10 and 12 only mainLayout, and page 11 the MainScreen, after which string bank 6
				// is loaded again.
				switch (this.currentState) {
					case 0:
					case 1:
					case 3:
					case 4:
					case 5:
					case 7:
						this.mainLayout.release();
						this.mainLayout = null;
						this.popupLayout.release();
						this.popupLayout = null;
						break;
					case 2:
					case 6:
					case 8:
					case 9:
					default:
						break;
					case 10:
						this.mainLayout.release();
						this.mainLayout = null;
						break;
					case 11:
						this.mainScreen.unload();
						this.mainScreen = null;
						PixelText.loadStrings(6);
						break;
					case 12:
						this.mainLayout.release();
						this.mainLayout = null;
				}

				this.previousState = this.currentState;
				this.currentState = this.nextState;
				// Runs after the old page's layouts are released and before the new ones are
				// allocated.
				System.gc();
				switch (this.nextState) {
					case 0:
					case 1:
					case 3:
					case 4:
					case 5:
					case 7:
						this.buildLevelMenu();
						break;
					case 11:
						this.mainScreen = new MainScreen(true, this);
						this.mainScreen.load();
						break;
					case 12:
						this.buildMenuRows();
						break;
					case 10:
						this.g.setColor(0);
						GraphicsUtil.setClip(this.g, 0, 0, 240, 320);
						this.g.fillRect(0, 0, 240, 320);
						PixelText.setPixelMode(true);
						this.mainLayout = new CLayout();
						// Rounds up to whole rows of four; for the seven ids in g_items this gives
						// 7/4 + 1 = 2 rows.
						int rows = this.g_items.length / 4 + (this.g_items.length % 4 == 0 ? 0 : 1);
						this.mainLayout.initialize(rows, 4, (byte) 3);

						for (int i = 0; i < this.g_items.length; ++i) {
							this.mainLayout.setTextCell((byte) 1, i / 4, i % 4,
									PixelText.getString(this.g_items[i]), 16, 6, this.minWidthScale, null, 6,
									this.col_stats[i]);
						}

						// pad the last row with empty cells
						for (int i = this.g_items.length; i < rows << 2; ++i) {
							this.mainLayout.setTextCell((byte) 0, i / 4, i % 4, "", 16, 6, this.minWidthScale,
									null, 6, -128);
						}

						this.mainLayout.initTitleBar(1, (byte) 1);
						this.mainLayout.setTitle(0,
								new StringBuffer().append("#W").append(PixelText.getString(86)).toString(), 10, 6,
								7803136, 13378065, 3);
						this.mainLayout.setBackgroundColor(1315599);
						this.mainLayout.setImages(UiAssets.confirmImage, UiAssets.cancelImage, null, false);
						this.mainLayout.setCentered(true);
						this.mainLayout
								.computePreferredWidth(new int[]{240, 240, 240, 240}, new int[]{240},
										320 - UiAssets.getFrameHeight(0));
						// Puts the cursor back on the cell chosen before the last page was opened.
						this.mainLayout.setSelected(this.selectedRow, this.selectedCol);
						// Two stats per row, so the 14 overview stats need 7 rows of rowHeight.
						this.textHeight = pageCount(this.overviewStats, this.rowHeight);
						this.textColX = this.mainLayout.getHeight() + UiAssets.getFrameHeight(0);
						this.textColY = 320 - UiAssets.getConfirmHeight() - this.textHeight;
						// The shift applies after the addition, so y is the midpoint of textColX
						// and textColY. For example, 150 and 250 give 200.
						this.drawPageText(this.overviewStats, null, 6, 114, this.textColX + this.textColY >> 1, 120,
								this.rowHeight);
				}

				// Any page switch leaves no dialog open.
				this.dialogState = 100;
			} else if (this.nextState > 100) {
				if (this.confirmDialog != null) {
					this.confirmDialog.release();
					this.confirmDialog = null;
				}

				System.gc();
				this.dialogState = this.nextState;
				switch (this.nextState) {
					case 102:
						this.confirmDialog = new ConfirmDialog(88, 91, false, false, this.createState(102, true));
						break;
					case 103:
						this.confirmDialog = new ConfirmDialog(89, 92, false, false, this.createState(103, true));
						break;
					case 104:
						this.confirmDialog =
								new ConfirmDialog(93, false, this.createState(104, true), this.createState(104, false));
						break;
					case 105:
						this.confirmDialog =
								new ConfirmDialog(94, false, this.createState(105, true), this.createState(105, false));
						break;
					case 106:
						this.confirmDialog = new ConfirmDialog(88, 95, false, false, this.createState(106, true));
						break;
					case 107:
						this.confirmDialog = new ConfirmDialog(89, 96, false, false, this.createState(107, true));
						break;
					case 110:
						this.confirmDialog = new ConfirmDialog(88, 98, false, false, this.createState(110, true));
						break;
					case 111:
						this.confirmDialog = new ConfirmDialog(88, 99, false, false, this.createState(111, true));
				}
			} else {
				if (this.confirmDialog != null) {
					this.confirmDialog.release();
					this.confirmDialog = null;
				}

				this.dialogState = 100;
			}

			// Clearing keys stops the press that caused the switch from acting again on the new
			// page or dialog.
			this.nextState = -1;
			GameCanvas.resetKeys();
		}

		// While a dialog is open, only the dialog receives input.
		if (this.dialogState != 100) {
			this.confirmDialog.update();
		} else {
			switch (this.currentState) {
				case 0:
				case 1:
				case 3:
				case 4:
				case 5:
				case 7:
					// Two key masks move focus to the row list and four others to the action
					// popup.
					if (GameCanvas.isKeyTapped(33024) || GameCanvas.isKeyTapped(16388)) {
						this.mainLayout.activate();
					}

					if (GameCanvas.isKeyTapped(4112) || GameCanvas.isKeyTapped(8256) ||
							GameCanvas.isKeyTapped(65568) || GameCanvas.isKeyTapped(131072)) {
						this.popupLayout.activate();
					}

					// Both layouts read input every frame, whichever one has focus.
					int newState = this.mainLayout.handleInput();
					selection = this.popupLayout.handleInput();
					EntityData equipState;
					// On pages 3 to 5, moving the row cursor equips the newly selected prop at
					// once. The -2 cancel branch below calls restoreState to roll this back.
					if ((this.currentState == 3 || this.currentState == 4 || this.currentState == 5) &&
							this.mainLayout != null && this.mainLayout.isSelectionChanged()) {
						equipState = GameData.props[GameData.propOffsets[this.currentState] +
								this.mainLayout.getSelectedRow()];
						GameState.setEquipSlot(equipState, true);
					}

					// A -1 from the row list (the value page 10 also answers with
					// getSelectedItemId) means confirm, so the popup's highlighted action is used.
					if (newState == -1) {
						selection = this.popupLayout.getSelectedItemId();
					}

					// Action 65 applies the item. On page 0 it costs one unit of progress, and
					// with none left dialog 104 offers a refill and the frame ends.
					if (selection == 65) {
						equipState = GameData.props[GameData.propOffsets[this.currentState] +
								this.mainLayout.getSelectedRow()];
						switch (this.currentState) {
							case 0:
								if (equipState.progress <= 0) {
									this.nextState = 104;
									return;
								}

								equipState.advance(-1);
								this.showTimerText();
								// Rows 6 and 7 of page 0 change GameState.statusEffect instead of
								// applying the item. Row 6 also starts a timer that runs
								// ResetSelectionAction.
								switch (this.mainLayout.getSelectedRow()) {
									case 6:
										GameState.resetState();
										GameState.guardTimer =
												TimerManager.getInstance().addTimer(0, 84, 14, null, null,
														new ResetSelectionAction(this));
										GameState.statusEffect = 3;
										EventQueue.getInstance().post(13, 84);
										break;
									case 7:
										if (GameState.statusEffect != 0 && GameState.statusEffect != 3) {
											GameState.resetState();
										}
										break;
									default:
										GameState.applyItem(equipState);
										EventQueue.getInstance()
												.post(4, this.currentState, this.mainLayout.getSelectedRow());
								}
								break;
							case 4:
							case 5:
								EventQueue.getInstance()
										.post(4, this.currentState, this.mainLayout.getSelectedRow());
						}

						// The state after the action becomes the new backup, so a later cancel
						// keeps it, then the page is redrawn and dialog 110 is requested.
						GameState.backupState();
						this.showLevelInfo();
						this.updateRowHighlight();
						EventQueue.getInstance().post(4, 0, 0);
						this.nextState = 110;
					} else if (selection == 64) {
						equipState = GameData.props[GameData.propOffsets[this.currentState] +
								this.mainLayout.getSelectedRow()];
						if (GameState.gold >= equipState.priceByLevel[equipState.state + 1]) {
							++equipState.state;
							GameState.setEquipSlot(equipState, true);
							// If the upgraded prop is the one held in this page's backup slot, the
							// backup and the snapshot are refreshed so they hold the new level.
							if (equipState == GameState.equipBackup[this.currentState]) {
								GameState.backupState();
								EntityData.copyFrom(GameData.props[GameData.propOffsets[this.currentState] +
										this.mainLayout.getSelectedRow()], this.levelSnapshot);
							}

							this.buildPopupPanel();
							// The gold must be taken after the increment: state has already moved
							// up by one here, so priceByLevel[state] is the same price that was
							// checked above. For example, from state 1 the check and the charge
							// both use priceByLevel[2].
							GameState.addGold(-equipState.priceByLevel[equipState.state]);
							this.showLevelInfo();
							this.showLevelText();
							// 102 reports a successful purchase; 103 below reports too little
							// gold.
							this.nextState = 102;
						} else {
							this.nextState = 103;
						}
					} else if (selection == 67) {
						equipState = GameData.props[GameData.propOffsets[this.currentState] +
								this.mainLayout.getSelectedRow()];
						switch (this.currentState) {
							case 1:
							case 3:
							case 4:
							case 5:
								if (equipState.frameVisible[equipState.state]) {
									break;
								}

								if (GameState.gold >= equipState.priceByLevel[equipState.state]) {
									equipState.looping = true;
									GameState.setEquipSlot(equipState, true);
									this.buildPopupPanel();
									GameState.addGold(-equipState.priceByLevel[0]);
									this.showLevelInfo();
									// Page 1 rows show the same unlocked string that
									// buildLevelMenu uses. Other pages show their level text
									// instead.
									if (this.currentState == 1) {
										this.mainLayout.replaceItemText(this.mainLayout.getSelectedRow(), 1,
												PixelText.getString(72));
										this.drawLevelBar(this.g);
									} else {
										this.showLevelText();
									}

									this.nextState = 111;
									break;
								}

								this.nextState = 103;
								break;
						}
					} else if (selection == 66) {
						this.nextState = 105;
					}


					// -2 rolls GameState back and returns to the overview. With no break it falls
					// into the default handling, which always returns, so this case never reaches
					// the page 10 code below.
					switch (newState) {
						case -2:
							GameState.restoreState();
							this.nextState = 10;
						default:
							// A new row means a new prop, so the popup, the snapshot and the stat
							// text are all rebuilt.
							if (this.mainLayout != null && this.mainLayout.isSelectionChanged()) {
								this.mainLayout.activate();
								this.buildPopupPanel();
								this.mainLayout.activate();
								EntityData.copyFrom(GameData.props[GameData.propOffsets[this.currentState] +
										this.mainLayout.getSelectedRow()], this.levelSnapshot);
								this.showLevelInfo();
							}

							// A different popup entry can change the stat preview, since 64 shows
							// the next level.
							if (this.popupLayout != null && this.popupLayout.isSelectionChanged()) {
								this.popupLayout.activate();
								this.showLevelInfo();
							}

							return;
					}
				default:
					break;
				case 10:
					// A non-negative result is the chosen cell's id and becomes the next page. The
					// cursor is saved so the grid reopens at the same cell.
					if ((selection = this.mainLayout.handleInput()) >= 0) {
						this.selectedRow = this.mainLayout.getSelectedRow();
						this.selectedCol = this.mainLayout.getSelectedColumn();
						this.nextState = (byte) selection;
					}

					switch (selection) {
						case -2:
							// -2 is cancel, so the host scene takes over again.
							this.host.restore();
							break;
						case -1:
							this.selectedRow = this.mainLayout.getSelectedRow();
							this.selectedCol = this.mainLayout.getSelectedColumn();
							this.nextState = (byte) this.mainLayout.getSelectedItemId();
					}
					break;
				case 11:
					this.mainScreen.update();
					break;
				case 12:
					// The summary page only reacts to cancel, which returns to the overview.
					switch (selection = this.mainLayout.handleInput()) {
						case -2:
							this.nextState = 10;
					}
			}

		}
	}

	/**
	 * Skips frames that have a request pending, because update() may have released the layouts
	 * this method reads.
	 */
	public final void paint(Graphics graphics) {
		if (this.nextState == -1) {
			// The back buffer is copied first, so a panel redrawn below into it shows on the next
			// frame.
			GraphicsUtil.drawImageClipped(graphics, TileMap.backBuffer, 0, 0, 240, 320, 0, 0, 0);
			switch (this.currentState) {
				case 10:
					if (this.mainLayout.isSelectionChanged()) {
						this.drawCenteredPanel();
					}
					break;
				case 11:
					// MainScreen draws straight to the screen on a cleared background, not through
					// the back buffer.
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					this.mainScreen.paint(graphics);
					break;
				case 12:
					if (this.mainLayout.isSelectionChanged()) {
						this.drawBottomPanel();
					}
			}

			// The dialog is drawn over the page whenever one is open.
			if (this.dialogState != 100) {
				this.confirmDialog.render(graphics);
			}
		}
	}

	/**
	 * Draws the overview grid into the back buffer, centred across the width and half a frame
	 * height down from the top.
	 */
	private void drawCenteredPanel() {
		PixelText.setPixelMode(true);
		int width = this.mainLayout.getWidth();
		int height = this.mainLayout.getHeight();
		// The shift applies after the subtraction; a width of 200 gives x = 20.
		int x = 240 - width >> 1;
		int y = UiAssets.getFrameHeight(1) >> 1;
		this.mainLayout.paint(this.g, x, y);
		this.mainLayout.setOffset(x + 0, y + 0);
		UiAssets.drawFrame(this.g, x, y, width, height, 0, true);
	}

	/**
	 * Builds the summary page: a label column and a value column, one row per statLabels id.
	 */
	private void buildMenuRows() {
		this.g.setColor(0);
		GraphicsUtil.setClip(this.g, 0, 0, 240, 320);
		this.g.fillRect(0, 0, 240, 320);
		PixelText.setPixelMode(true);
		this.mainLayout = new CLayout();
		int length = this.statLabels.length;
		this.mainLayout.initialize(length, 2, (byte) 1);
		String value = null;

		for (int i = 0; i < length; ++i) {
			this.mainLayout.setTextCell((byte) 1, i, 0,
					new StringBuffer().append(PixelText.getString(5)).append(PixelText.getString(this.statLabels[i]))
							.toString(), 10, 4, this.minWidthScale, null, 6, i);
			switch (this.statLabels[i]) {
				case 51:
					value = UiAssets.formatTime(GameData.lastTime);
					break;
				case 52:
					value = new StringBuffer().append("").append(GameData.elapsed).toString();
					break;
				case 53:
					// Both arguments are shifted left by 8, which leaves their ratio unchanged
					// when passed to formatPercent.
					value = UiAssets.formatPercent(GameData.flagCount << 8, GameData.maxLevel << 8, 2);
					break;
				case 54:
					value = buildStats(3);
					break;
				case 55:
					value = buildStats(4);
					break;
				case 56:
					value = buildStats(5);
					break;
				case 57:
					value = buildStats(1);
			}

			this.mainLayout.setTextCell((byte) 1, i, 1,
					new StringBuffer().append(PixelText.getString(5)).append(value).toString(), 10, 4,
					this.minWidthScale, null, 6, i);
		}

		if (this.panelImage != null) {
			this.mainLayout.initTitleBar(1, (byte) 0);
			// The title reuses the label of the overview cell that opened this page.
			this.mainLayout.setTitle(0, PixelText.getString(this.g_items[(this.selectedRow << 2) + this.selectedCol]), 8,
					8, -1, -1, 3);
		}

		this.mainLayout.setButtons(this.typeIcons, this.downIcons, 10);
		this.mainLayout.setImages((Image) null, UiAssets.cancelImage, (Image) null, false);
		this.mainLayout.setCentered(true);
		this.mainLayout.setBackgroundColor(1315599);
		this.mainLayout.computePreferredWidth(new int[]{240, 240}, this.panelImage != null ? new int[]{240} : null,
				320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(1) - this.imageHeight);
		this.mainLayout.setSelected(0);
		if (this.panelImage != null) {
			UiAssets.drawLoadPanel(this.g, false);
		}

		if (this.fireBarImage != null) {
			UiAssets.drawFireBar(this.g, false);
		}

		// Draws the panel at once because paint() redraws it only after a selection change.
		this.drawBottomPanel();
	}

	/**
	 * Compares the levels reached on owned (looping) props of a page with the sum of every prop's
	 * count. For example, two props of count 5, one owned at state 2, give 3 of 10.
	 */
	private static String buildStats(int page) {
		int reached = 0;
		int total = 0;

		for (int i = GameData.propOffsets[page];
			 i < GameData.propOffsets[page + 1]; ++i) {
			EntityData item;
			if ((item = GameData.props[i]).looping) {
				reached += item.state + 1;
			}

			total += item.count;
		}
		return UiAssets.formatPercent(reached << 8, total << 8, 2);
	}

	/**
	 * Centres the summary panel vertically in the space between imageHeight and the confirm bar.
	 * With imageHeight 40, bar 30 and height 150, y = 40 + (320-30-40-150)/2 = 90.
	 */
	private void drawBottomPanel() {
		PixelText.setPixelMode(true);
		int width = this.mainLayout.getWidth();
		int height = this.mainLayout.getHeight();
		int x = 240 - width >> 1;
		int y = this.imageHeight +
				(320 - UiAssets.getConfirmHeight() - this.imageHeight - height) / 2;
		UiAssets.drawFrame(this.g, x, y, width, height, 1, false);
		this.mainLayout.paint(this.g, x, y);
		this.mainLayout.setOffset(x + 0, y + 0);
	}

	/**
	 * Builds an item page: one row per prop in GameData.props from propOffsets[page] up to
	 * propOffsets[page+1], with a name column and a page-specific value column.
	 */
	private void buildLevelMenu() {
		this.g.setColor(0);
		GraphicsUtil.setClip(this.g, 0, 0, 240, 320);
		this.g.fillRect(0, 0, 240, 320);
		PixelText.setPixelMode(true);
		this.mainLayout = new CLayout();
		// The next page's offset marks the end of this page's slice, so propOffsets has an entry
		// past the last page.
		int count = GameData.propOffsets[this.currentState + 1] - GameData.propOffsets[this.currentState];
		this.mainLayout.initialize(count, 2, (byte) 1);
		String value = null;
		int row = 0;

		for (int index = GameData.propOffsets[this.currentState]; row < count; ++index) {
			this.mainLayout.setTextCell((byte) 1, row, 0,
					new StringBuffer().append(PixelText.getString(5)).append(GameData.props[index].name).toString(), 10,
					4, this.minWidthScale, null, 6, GameData.props[index].width);
			switch (this.currentState) {
				case 0:
					value =
							new StringBuffer().append(PixelText.getString(71))
									.append(GameData.props[index].progress >= 10 ? "" : "0")
									.append(GameData.props[index].progress)
									.append(" ").toString();
					break;
				case 1:
					value = GameState.isUnlocked(GameData.props[index].height) ? PixelText.getString(72)
							: PixelText.getString(73);
					break;
				case 2:
				case 6:
				case 8:
				case 9:
				default:
					break;
				case 3:
				case 4:
				case 5:
					// Owned props show level state+1 out of count; unowned props show string 69.
					value = GameData.props[index].looping
							? new StringBuffer().append(PixelText.getString(70)).append(GameData.props[index].state + 1)
							.append("/").append(GameData.props[index].count).append(" ").toString()
							: PixelText.getString(69);
					break;
				case 7:
					value = "";
			}

			this.mainLayout.setTextCell((byte) 1, row, 1, value, 10, 4, this.minWidthScale, null, 6,
					GameData.props[index].width);
			++row;
		}

		if (this.panelImage != null) {
			this.mainLayout.initTitleBar(1, (byte) 0);
			this.mainLayout.setTitle(0, PixelText.getString(this.g_items[(this.selectedRow << 2) + this.selectedCol]),
					8, 8, -1, -1, 3);
		}

		this.updateRowHighlight();
		this.mainLayout.setButtons(this.typeIcons, this.downIcons, 10);
		this.mainLayout.setBackgroundColor(1315599);
		this.mainLayout.setImages(UiAssets.confirmImage, UiAssets.cancelImage, null, false);
		this.mainLayout.setCentered(true);
		// Space for the stat text is taken out of the height budget passed to
		// computePreferredWidth.
		this.textHeight = pageCount(this.page_stats[this.currentState], this.rowHeight);
		this.mainLayout.computePreferredWidth(new int[]{240, 240}, this.panelImage != null ? new int[]{240} : null,
				320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(1) - this.textHeight - this.imageHeight);
		// Starts the cursor on the row stored as height in this page's equip slot, the same row
		// updateRowHighlight widens.
		this.mainLayout.setSelected(GameState.equipSlots[this.currentState].height);
		this.panelX = 6 + (UiAssets.getFrameWidth(1) >> 1);
		this.panelY = (UiAssets.getFrameHeight(1) >> 1) + this.imageHeight;
		this.panelWidth = this.mainLayout.getWidth();
		this.panelHeight = this.mainLayout.getHeight();
		// The popup is built before mainLayout.activate(), so the row list ends up with focus.
		this.buildPopupPanel();
		this.mainLayout.activate();
		// The stat text area runs from the bottom of the panel down to the top of the confirm bar.
		this.textColX = this.imageHeight + this.mainLayout.getHeight() + UiAssets.getFrameHeight(1);
		this.textColY = 320 - UiAssets.getConfirmHeight() - this.textHeight;
		GameState.backupState();
		// The snapshot starts as a copy of the selected prop, ready for a next-level preview.
		EntityData.copyFrom(GameData.props[GameData.propOffsets[this.currentState] + this.mainLayout.getSelectedRow()],
				this.levelSnapshot);
		this.showLevelInfo();
	}

	/**
	 * Draws the item list at the position fixed in buildLevelMenu and records that position with
	 * setOffset.
	 */
	private void drawLevelBar(Graphics graphics) {
		PixelText.setPixelMode(true);
		UiAssets.drawFrame(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 1, false);
		this.mainLayout.paint(graphics, this.panelX, this.panelY);
		this.mainLayout.setOffset(this.panelX, this.panelY);
	}

	/**
	 * Only pages 3 to 5 mark the equipped row. The new widths take effect through the redraw at
	 * the end.
	 */
	private void updateRowHighlight() {
		if (this.currentState != 3 && this.currentState != 4 && this.currentState != 5) {
			return;
		}
		int count = GameData.propOffsets[this.currentState + 1] - GameData.propOffsets[this.currentState];
		for (int row = 0; row < count; row++) {
			for (int col = 0; col < 2; col++) {
				if (row == GameState.equipSlots[this.currentState].height) {
					this.mainLayout.setCellMaxWidths(row, col, this.maxWidthScale);
				} else {
					this.mainLayout.setCellMaxWidths(row, col, this.minWidthScale);
				}
			}
		}

		this.drawLevelBar(this.g);
	}

	private void showLevelInfo() {
		int itemId;
		// When the popup highlights 64 (buy the next level), the snapshot shows state+1, clamped
		// to count-1. With count 5 and state 4 the preview stays at 4.
		if ((itemId = this.popupLayout.getSelectedItemId()) == 64) {
			// preview the next level of the selected item
			EntityData preview = this.levelSnapshot;
			EntityData current;
			preview.state =
					(current = GameData.props[GameData.propOffsets[this.currentState] +
							this.mainLayout.getSelectedRow()]).state + 1 >= preview.count
							? (byte) (preview.count - 1) : (byte) (current.state + 1);
			// Equipping the snapshot makes the drawn totals include the previewed level.
			GameState.setEquipSlot(preview, true);
			this.drawPageText(this.page_stats[this.currentState], preview, 6, 114, this.textColX + this.textColY >> 1,
					120, this.rowHeight);
		} else {
			EntityData selected;
			// Without a preview, the real selected prop is equipped and its own state is drawn.
			GameState.setEquipSlot(selected = GameData.props[GameData.propOffsets[this.currentState] +
					this.mainLayout.getSelectedRow()], true);
			this.drawPageText(this.page_stats[this.currentState], selected, 6, 114, this.textColX + this.textColY >> 1,
					120, this.rowHeight);
		}
	}

	/**
	 * Rebuilds the action popup for the selected prop and places it to the right of the list
	 * panel.
	 */
	private void buildPopupPanel() {
		if (this.popupLayout != null) {
			this.popupLayout.release();
			this.popupLayout = null;
		}

		PixelText.setPixelMode(true);
		this.popupLayout = new CLayout();
		EntityData item = GameData.props[GameData.propOffsets[this.currentState] + this.mainLayout.getSelectedRow()];
		// On page 1, an unowned prop offers only 67 under a title bar. An owned prop shows just
		// its text, with no action and no title bar.
		if (this.currentState == 1) {
			if (!item.looping) {
				this.popupLayout.initialize(1, 1, (byte) 2);
				this.popupLayout.setTextCell((byte) 1, 0, 0, PixelText.getString(67), 4, 4, this.minWidthScale, null,
						3, 67);
				int[] widths = new int[1];

				for (int i = 0; i < 1; ++i) {
					widths[0] = 240;
				}

				this.popupLayout.initTitleBar(1, (byte) 1);
				this.popupLayout.setTitle(0,
						new StringBuffer().append(PixelText.getString(6)).append(item.sound).toString(), 4, 4, 7803136,
						13378065, 3);
				this.popupLayout.computePreferredWidth(widths,
						new int[]{234 - this.mainLayout.getWidth() - (UiAssets.getFrameWidth(1) << 1)},
						320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(1) / 2 * 3 - this.textHeight -
								this.imageHeight);
			} else {
				this.popupLayout.initialize(1, 1, (byte) 2);
				this.popupLayout.setTextCell((byte) 1, 0, 0,
						new StringBuffer().append(RichTextBox.whiteCode()).append(item.sound).toString(), 4, 4,
						new int[]{7803136, 7803136, 7803136}, new int[]{13378065, 13378065, 13378065}, 3, 0);
				this.popupLayout.computePreferredWidth(
						new int[]{234 - this.mainLayout.getWidth() - (UiAssets.getFrameWidth(1) << 1)}, null,
						320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(1) / 2 * 3 - this.textHeight -
								this.imageHeight);
			}
		} else {
			int count;
			if (item.looping || this.currentState == 0) {
				// Owned props, and page 0 props whatever they hold, get the page's action list. At
				// the last level, other pages offer only 65, because 64 would index past the last
				// level.
				if (item.state >= item.count - 1 && this.currentState != 0) {
					count = 1;
					this.popupLayout.initialize(1, 1, (byte) 2);
					this.popupLayout.setTextCell((byte) 1, 0, 0, PixelText.getString(65), 4, 4, this.minWidthScale,
							null, 3, 65);
				} else {
					count = this.page_actions[this.currentState].length;
					this.popupLayout.initialize(1, count, (byte) 2);

					for (int i = 0; i < count; ++i) {
						this.popupLayout.setTextCell((byte) 1, 0, i,
								PixelText.getString(this.page_actions[this.currentState][i]), 4, 4, this.minWidthScale,
								null, 3, this.page_actions[this.currentState][i]);
					}

				}
			} else {
				// Unowned props on other pages can only be bought with 67.
				count = 1;
				this.popupLayout.initialize(1, 1, (byte) 2);
				this.popupLayout.setTextCell((byte) 1, 0, 0, PixelText.getString(67), 4, 4, this.minWidthScale, null,
						3, 67);
			}

			int[] widths = new int[count];

			for (int i = 0; i < count; ++i) {
				widths[i] = 240;
			}

			this.popupLayout.initTitleBar(1, (byte) 1);
			this.popupLayout.setTitle(0,
					new StringBuffer().append(PixelText.getString(6)).append(item.sound).toString(), 4, 4, 7803136,
					13378065, 3);
			this.popupLayout.computePreferredWidth(widths,
					new int[]{234 - this.mainLayout.getWidth() - (UiAssets.getFrameWidth(1) << 1)},
					320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(1) / 2 * 3 - this.textHeight -
							this.imageHeight);
		}

		// place the popup next to the selected row, kept inside the panel
		this.popupX = 6 + this.panelWidth + UiAssets.getFrameWidth(1);
		this.popupY = 0;
		// The popup lines up with the selected row unless it would pass the panel bottom. With
		// panelY 40, panelHeight 200, row y 150 and popup height 60, 250 >= 240 moves it up to y
		// 180.
		if (this.panelY + this.mainLayout.getRowY(this.mainLayout.getSelectedRow(), 0) +
				this.popupLayout.getHeight() >= this.panelY + this.panelHeight) {
			this.popupY = this.panelY + this.panelHeight - this.popupLayout.getHeight();
		} else {
			this.popupY = this.panelY + this.mainLayout.getRowY(this.mainLayout.getSelectedRow(), 0);
		}

		this.popupWidth = this.popupLayout.getWidth();
		this.popupHeight = this.popupLayout.getHeight();
	}

	/**
	 * Height of stats laid out two per row; 5 stats need 3 rows, and null needs none.
	 */
	private static int pageCount(byte[] stats, int rowHeight) {
		return stats == null ? 0 : rowHeight * (stats.length / 2 + (stats.length % 2 == 0 ? 0 : 1));
	}

	/**
	 * Clears the whole back buffer and redraws it: the header images, the stat labels, the stat
	 * values, and then the panels the clear erased.
	 */
	private void drawPageText(byte[] stats, EntityData item, int labelX, int valueX, int y, int columnWidth,
			int rowHeight) {
		if (stats == null) {
			return;
		}
		GraphicsUtil.setClip(this.g, 0, 0, 240, 320);
		this.g.setColor(0);
		this.g.fillRect(0, 0, 240, 320);
		if (this.panelImage != null && this.currentState != 10) {
			UiAssets.drawLoadPanel(this.g, false);
		}

		if (this.fireBarImage != null) {
			UiAssets.drawFireBar(this.g, false);
		}

		PixelText.setPixelMode(true);

		for (int i = 0; i < stats.length; ++i) {
			// Labels alternate between two columns, columnWidth apart, with stat i in column i%2
			// and row i/2.
			RichTextBox.drawString(PixelText.getString(stats[i]), labelX + columnWidth * (i % 2),
					y + rowHeight * (i / 2), 16777215, this.g);
		}

		PixelText.setPixelMode(true);
		String left = "";
		String right = "";

		// Values are split the same way: even positions go into the left text box and odd
		// positions into the right one.
		for (int i = 0; i < stats.length; ++i) {
			if (item == null) {
				if (i % 2 == 0) {
					left = new StringBuffer().append(left).append(this.statText(stats[i], (EntityData) null, 0))
							.toString();
				} else {
					right = new StringBuffer().append(right).append(this.statText(stats[i], (EntityData) null, 0))
							.toString();
				}
			} else if (i % 2 == 0) {
				left = new StringBuffer().append(left).append(this.statText(stats[i], item, item.state)).toString();
			} else {
				right = new StringBuffer().append(right).append(this.statText(stats[i], item, item.state)).toString();
			}
		}
		this.leftText.setColor(16777215);
		this.leftText.setText(left);
		this.leftText.wrap(240);
		this.leftText.drawLines(this.g, valueX, y, rowHeight, 24);
		this.leftText.setColor(16777215);
		this.rightText.setText(right);
		this.rightText.wrap(240);
		this.rightText.drawLines(this.g, valueX + columnWidth, y, rowHeight, 24);

		// Pages 0, 1, 3, 4 and 5 redraw the list and popup, and the overview redraws its grid,
		// since the clear above erased them.
		switch (this.currentState) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
				this.drawLevelBar(this.g);
				PixelText.setPixelMode(true);
				UiAssets.drawFrame(this.g, this.popupX, this.popupY, this.popupWidth, this.popupHeight, 1, false);
				this.popupLayout.paint(this.g, this.popupX, this.popupY);
				this.popupLayout.setOffset(this.popupX, this.popupY);
				break;
			case 10:
				this.drawCenteredPanel();
		}

	}

	/**
	 * Picks string 8, 9 or 7 as current is below, above or equal to saved. On page 0 saved is
	 * treated as 0, so saved 10 and current 12 still compare 12 with 0 and give string 9.
	 */
	private String stateLabel(int saved, int current) {
		if (this.currentState == 0) {
			saved = 0;
		}

		return current < saved ? PixelText.getString(8) : (current > saved ? PixelText.getString(9) :
				PixelText.getString(7));
	}

	/**
	 * Builds one value as RichTextBox markup, opened with #n and closed with #r.
	 */
	private String statText(int statId, EntityData item, int level) {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append("#n");
		switch (statId) {
			case 33:
				// Shown starting from 1, so index 0 prints as 1.
				buffer.append(GameState.stageIndex + 1);
				break;
			case 34:
				buffer.append(this.stateLabel(GameState.savedMagicCurrent, GameState.magicCurrent));
				buffer.append(GameState.magicCurrent);
				buffer.append("#n/");
				buffer.append(this.stateLabel(GameState.savedMagicTotal, GameState.magicTotal));
				buffer.append(GameState.magicTotal);
				break;
			case 35:
				buffer.append(this.stateLabel(GameState.savedSpiritCurrent, GameState.spiritCurrent));
				buffer.append(GameState.spiritCurrent);
				buffer.append("#n/");
				buffer.append(this.stateLabel(GameState.savedSpiritTotal, GameState.spiritTotal));
				buffer.append(GameState.spiritTotal);
				break;
			case 36:
				// Progress earned within the current stage, out of stageRate.
				buffer.append(GameState.progress - GameState.stageStartExp);
				buffer.append("/");
				buffer.append(GameState.stageRate);
				break;
			case 37:
				buffer.append(this.stateLabel(GameState.savedAttackTotal, GameState.attackTotal));
				buffer.append(GameState.attackTotal);
				break;
			case 38:
				buffer.append(this.stateLabel(GameState.savedDefenseTotal, GameState.defenseTotal));
				buffer.append(GameState.defenseTotal);
				break;
			case 39:
				buffer.append(this.stateLabel(GameState.savedHpTotal, GameState.hpTotal));
				buffer.append(GameState.hpTotal);
				break;
			case 40:
				buffer.append("#Y$");
				buffer.append(GameState.gold);
				break;
			case 41:
				// Status values 0 to 5 map to strings 58 to 63; any other value adds no text.
				switch (GameState.statusEffect) {
					case 0:
						buffer.append(PixelText.getString(58));
						break;
					case 1:
						buffer.append(PixelText.getString(59));
						break;
					case 2:
						buffer.append(PixelText.getString(60));
						break;
					case 3:
						buffer.append(PixelText.getString(61));
						break;
					case 4:
						buffer.append(PixelText.getString(62));
						break;
					case 5:
						buffer.append(PixelText.getString(63));
				}
				break;
			case 42:
				buffer.append(this.stateLabel(GameState.savedCritTotal, GameState.critTotal));
				buffer.append(GameState.critTotal);
				buffer.append("%");
				break;
			case 43:
				buffer.append(this.stateLabel(GameState.savedDodgeTotal, GameState.dodgeTotal));
				buffer.append(GameState.dodgeTotal);
				buffer.append("%");
				break;
			case 44:
				buffer.append(this.stateLabel(GameState.savedSpeedTotal, GameState.speedTotal));
				buffer.append(GameState.speedTotal);
				buffer.append("%");
				break;
			case 45:
				buffer.append(this.stateLabel(GameState.savedLuckTotal, GameState.luckTotal));
				buffer.append(GameState.luckTotal);
				buffer.append("%");
				break;
			case 46:
				buffer.append(this.stateLabel(GameState.savedEvadeTotal, GameState.evadeTotal));
				buffer.append(GameState.evadeTotal);
				buffer.append("%");
				break;
			case 47:
				// Ids 47, 48 and 50 need a prop; with null (as on the overview) they give only the
				// markers.
				if (item != null) {
					buffer.append(Integer.toString(item.priceByLevel[level]));
				}
				break;
			case 48:
				if (item != null) {
					buffer.append(Integer.toString(item.tick - item.score));
				}
				break;
			case 49:
				buffer.append(this.stateLabel(GameState.savedSkillTotal, GameState.skillTotal));
				buffer.append(GameState.skillTotal);
				buffer.append("%");
				break;
			case 50:
				if (item != null) {
					buffer.append(this.stateLabel(GameState.savedSpecial, GameState.specialBonus));
					buffer.append(Integer.toString(item.specialByLevel[level]));
				}
		}

		buffer.append("#r");
		return buffer.toString();
	}

	/**
	 * Updates the selected row's value cell after a level change and redraws the list, without
	 * rebuilding the page.
	 */
	private void showLevelText() {
		EntityData item = GameData.props[GameData.propOffsets[this.currentState] + this.mainLayout.getSelectedRow()];
		this.mainLayout.replaceItemText(this.mainLayout.getSelectedRow(), 1,
				new StringBuffer().append(PixelText.getString(70)).append(item.state + 1).append("/")
						.append(item.count).toString());
		this.drawLevelBar(this.g);
	}

	/**
	 * Same as showLevelText for page 0's progress count, with the same leading zero as
	 * buildLevelMenu.
	 */
	private void showTimerText() {
		EntityData item = GameData.props[GameData.propOffsets[this.currentState] + this.mainLayout.getSelectedRow()];
		this.mainLayout.replaceItemText(this.mainLayout.getSelectedRow(), 1,
				new StringBuffer().append(PixelText.getString(71)).append(item.progress >= 10 ? "" : "0")
						.append(item.progress).toString());
		this.drawLevelBar(this.g);
	}

	/**
	 * Maps a dialog id and button to the action it runs. Only the confirm buttons of 104 and 105
	 * get UpgradeAction; ids 108, 109 and unknown ids get null.
	 */
	private Action createState(int dialogId, boolean confirm) {
		Action action;
		switch (dialogId) {
			case 102:
			case 106:
			case 110:
			case 111:
				action = new CloseMenuDialogAction(this);
				break;
			case 103:
				action = new CloseMenuDialogAction(this);
				break;
			case 104:
				if (confirm) {
					action = new UpgradeAction(this);
				} else {
					action = new CloseMenuDialogAction(this);
				}
				break;
			case 105:
				if (confirm) {
					action = new UpgradeAction(this);
				} else {
					action = new CloseMenuDialogAction(this);
				}
				break;
			case 107:
				action = new CloseMenuDialogAction(this);
				break;
			case 108:
			case 109:
			default:
				action = null;
		}

		return action;
	}

	/**
	 * Charges priceByLevel[0] of the selected item and calls advance(5). It then requests dialog
	 * 106 on success or 107 when gold is short.
	 */
	static void tryUpgrade(CharacterMenuScreen screen) {
		EntityData item = GameData.props[GameData.propOffsets[screen.currentState] + screen.mainLayout.getSelectedRow()];
		// With gold 50 and a price of 30, the prop advances by 5, gold drops to 20 and the row and
		// stat text are redrawn.
		if (GameState.gold >= item.priceByLevel[0]) {
			item.advance(5);
			GameState.addGold(-item.priceByLevel[0]);
			screen.showTimerText();
			screen.showLevelInfo();
			screen.nextState = 106;
		} else {
			screen.nextState = 107;
		}

	}
}
