/*
 * Shows the minimap as a scrollable grid of coloured cells with wall lines above a legend chart,
 * and lets the player pick a fast-travel point. loadMinimap fills the static map tables, load sets
 * up assets and requests a start mode, and each update first applies any pending mode, then
 * handles input: mode 0 browses the map, mode 1 steps through transport points, mode 2 hosts a
 * MainScreen panel. Pending values above 100 open a dialog that takes updates and painting until
 * transitionPhase is 100 again. Map and chart are redrawn into TileMap's back graphics only on
 * changes; paint copies TileMap's back buffer and adds markers, arrows or the panel.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniMapScreen implements Scene
{
	public MiniMapScreen(Scene parent, boolean isPrimary)
	{
		this.parent = parent;
		
		this.isPrimary	= isPrimary;
	}

	/**
	 * Reads chunk 0 of minimap.bin: column and row counts, three bytes per cell in row order, then
	 * a byte count of transport ids. Failures are swallowed, leaving fields as far as they were
	 * read. Must run before buildChart, which sizes the view from mapPixelWidth and
	 * mapPixelHeight.
	 */
	public static void loadMinimap(int sceneID)
	{
		DataInputStream dataInputStream = null;

		try
		{
			dataInputStream = ImageLoader.openResource("minimap.bin");
			
			ImageLoader.readChunkLength(dataInputStream, 0);
			
			mapCols = dataInputStream.readUnsignedShort();
			mapRows = dataInputStream.readUnsignedShort();
		
			mapPixelWidth	= mapCols * tileWidth;
			mapPixelHeight	= mapRows * tileHeight;
			
			minimapData	= new byte[mapCols * mapRows * 3];
			
			dataInputStream.readFully(minimapData);

			transportCount = dataInputStream.readByte();
			transportIds = new int[transportCount];

			for (int i = 0; i < transportCount; ++i)
			{
				transportIds[i] = dataInputStream.readShort();
			}
						
			GameData.maxLevel = 0;
			
			// GameData.maxLevel becomes the count of cells whose type nibble is not 0x0F, the
			// empty marker that drawMap also skips.
			for (int i = 0, limit = mapCols * mapRows; i < limit; ++i)
			{
				if(((int)minimapData[(i * 3)] & 0x0000000F) != 0x0F)
					++GameData.maxLevel;
			}

			dataInputStream.close();
		}
		catch (Exception ex)
		{
		}
	}
 
	public final void load()
	{		
		{
			background = UiAssets.fireBarImage;
		}
		
		// 渲染小地图的图形环境
		graphics = TileMap.backGraphics;

		// Loads the text set that buildChart reads through getString for the legend labels.
		PixelText.loadStrings(notePadID);

		// 重置滚动视野
		scrollX = 0;
		scrollY = 0;

		// 明细表
		chart = null;

		// 明细表图标的颜色
		chartColors = new int[] 
		{
				0x14130F,
				0x14130F,
	            0x8F8F8F,
		};
		
		// Label ids for the legend; entry i pairs with image chart_i, and the length sets the row
		// count in buildChart.
		chartIds = new int[]
		{
			11,
			12,
			14,
			13,
			15,
			16,
		};
		
		// 加载箭头图标
		{
			arrowLeft	= ImageLoader.loadImage("arrow_l");
			arrowUp	= ImageLoader.loadImage("arrow_u");
			arrowRight	= ImageLoader.loadImage("arrow_r");
			arrowDown	= ImageLoader.loadImage("arrow_d");
		}

		// The first update applies this: 1 opens fast travel, 0 plain browsing.
		if(isPrimary)
		{
			pendingMode = 1;
		}
		else
		{
			pendingMode = 0;
		}
	}

	public final void unload()
	{
		chartColors = null;
		chartIds = null;

		// 消毁明细表控件
		if (chart != null)
		{
			chart.release();
			chart = null;
		}
		
		PixelText.clearStrings(true, false);

		TileMap.markDirty(true);

		// 释放箭头图标
		arrowLeft	= null;
		arrowUp	= null;
		arrowRight	= null;
		arrowDown	= null;
		
		if(overlay != null)
		{
			overlay.release();
			overlay = null;
		}

		background = null;
		
	}

	public final void pause()
	{
	}

	public final void resume()
	{
	}

	/**
	 * Requests the mode active before the last switch; after going from mode 0 to 2, the next
	 * update unloads the panel and rebuilds the chart for mode 0.
	 */
	public final void restore()
	{
		pendingMode = previousMode;
	}

	public final void setPendingMode(byte pendingMode)
	{
		this.pendingMode = pendingMode;
	}

	/**
	 * Mode changes are applied at the start of a frame, so resources are torn down and rebuilt
	 * outside paint, which draws nothing while a request is pending. A value below 100 switches
	 * the main mode, above 100 opens a dialog, and exactly 100 closes it.
	 */
	public final void update()
	{
		// 切换mode
		if (pendingMode != -1)
		{
			// 切换主mode
			if (pendingMode < 100)
			{
				if(overlay != null)
				{
					overlay.release();
					overlay = null;
				}

				// 消毁当前mode的资源
				switch (mode)
				{
				// 查看明细表
				case 0:
					// 消毁明细表控件
					clearChart();
					break;
				// 快速传送
				case 1:
					clearChart();
					break;
				// 切换小地图
				case 2:

					transportPanel.unload();
					transportPanel = null;
					PixelText.loadStrings(notePadID);

					break;
				}

				// 切换mode
				previousMode = mode;
				// previousMode keeps the mode being left so restore can return to it.
				mode = pendingMode;

				System.gc();
				
				switch (pendingMode)
				{
				// 查看明细表
				case 0:
					buildChart();
					break;

				// 快速传送
				case 1:
				    buildChart();

					// 初始化传送点
					selectedTransport = -1;
					// Transport ids encode a cell as column + row * mapCols; with mapCols 20,
					// column 5 and row 2 give 45.
					int id = GameData.curLevel + GameData.selectedIndex * mapCols;
					for (int i = 0; i < transportCount; ++i)
					{
						if (transportIds[i] == id)
						{
							selectedTransport = i;
							break;
						}
					}
					
					centerOn(transportIds[selectedTransport] % mapCols, transportIds[selectedTransport] / mapCols);
					break;
				// 切换小地图
				case 2:
					transportPanel = new MainScreen(true, this);
					transportPanel.load();
					
					break;
				}

				// 100 means no dialog, so the main mode receives input.
				transitionPhase = 100;
			}
			else if (pendingMode > 100)
			{
				// 副mode
				if(overlay != null)
				{
					overlay.release();
					overlay = null;
				}
				
				System.gc();
				
				// Any phase other than 100 sends update and paint to the dialog.
				transitionPhase = pendingMode;
				
				switch(pendingMode)
				{
				case 118:
					overlay = new ConfirmDialog(17, false,
						createTransition(118, true),
						createTransition(118, false));
					break;
				}
			}
			else
			{
				transitionPhase = 100;
				
				if(overlay != null)
				{
					overlay.release();
					overlay = null;
				}
			}
						
			// Cleared here so a request made during this frame's input handling is applied next
			// frame.
			pendingMode = -1;

			GameCanvas.resetKeys();
		}

		// 副mode
		if (transitionPhase != 100)
		{
			overlay.update();
			
			return;
		}
			
		// 主mode
		switch (mode)
		{
			// 明细表
			case 0:
				// 上下左右移動視窗
				if (GameCanvas.isKeyHeld(4112))
				{
					// Holding left or up redraws and then leaves mode 0 handling for this frame,
					// so the other axis, the back key and chart input wait; right and down fall
					// through. Each step is 4 pixels, clamped to 0 through map size minus view
					// size.
					scrollX -= 4;
					scrollX = MathUtil.clamp(scrollX, 0, mapPixelWidth - viewWidth);
					
					drawMap();
					break;
				}
				else if (GameCanvas.isKeyHeld(8256))
				{
					scrollX += 4;
					scrollX = MathUtil.clamp(scrollX, 0, mapPixelWidth - viewWidth);
					
					drawMap();
				}

				if (GameCanvas.isKeyHeld(16388))
				{
					scrollY -= 4;
					scrollY = MathUtil.clamp(scrollY, 0, mapPixelHeight - viewHeight);
					
					drawMap();
					break;
				}
				else if (GameCanvas.isKeyHeld(33024))
				{
					scrollY += 4;
					scrollY = MathUtil.clamp(scrollY, 0, mapPixelHeight - viewHeight);
					
					drawMap();
				}

				if (GameCanvas.isKeyTapped(2048))
				{
					// 返回游戏场景
					parent.restore();
				}

				if(chart != null)
				{
					// The chart returns -2 to leave the screen and -1 to open the mode 2 panel.
					switch(chart.handleInput())
					{
					case -2:
						parent.restore();
						break;

					case -1:
						// 切换到移动mode
						pendingMode = 2;
						break;
					}
				}

				break;
			// 快速传送
			case 1:
				updateSelection();
				break;

			case 2:
				transportPanel.update();
				break;

			default:
				break;
		}
	}

	public final void paint(Graphics g)
	{
		// Nothing is drawn between a request and its application in update, when chart or panel
		// may not exist yet.
		if (pendingMode != -1)
		{
			return;
		}
		
		// 地图背景
		GraphicsUtil.drawImageClipped(g,
			TileMap.backBuffer,
			0,
			0,
			240,
			320,
			0,
			0,
			0);

		// 角色标记
		switch (mode)
		{
			// 明细表
			case 0:

				// 画角色标记
				drawTransportMarker(g, GameData.curLevel, GameData.selectedIndex);

				// 设置裁剪区域
				g.setClip(0, 0, 240, 320);

				// 滚动箭头
				int offset = UiAssets.scaleBySine(3, (int)GameCanvas.frameCount);
				// offset swings with the frame count so arrows bob outward; each arrow shows only
				// while scrolling that way is still possible.
				if (scrollX > 0)
				{
					g.drawImage(arrowLeft,
						0 + panelX - offset,
						0 + panelY + (panelHeight >> 1),
						Graphics.RIGHT | Graphics.VCENTER);
				}
				if (scrollY > 0)
				{
					g.drawImage(arrowUp,
						0 + panelX + (panelWidth >> 1),
						0 + panelY - offset,
						Graphics.BOTTOM | Graphics.HCENTER);
				}
				if (scrollX < mapPixelWidth - viewWidth)
				{
					g.drawImage(arrowRight,
						0 + panelX + panelWidth + offset,
						0 + panelY + (panelHeight >> 1),
						Graphics.LEFT | Graphics.VCENTER);
				}
				if (scrollY < mapPixelHeight - viewHeight)
				{
					g.drawImage(arrowDown,
						0 + panelX + (panelWidth >> 1),
						0 + panelY + panelHeight + offset,
						Graphics.TOP | Graphics.HCENTER);
				}

				break;

				// 快速传送
			case 1:
				// 画传送点标记
				drawTransportMarker(g,
					transportIds[selectedTransport] % mapCols,
					transportIds[selectedTransport] / mapCols);

				break;

			// 切换小地图
			case 2:

				g.setClip(0, 0, 240, 320);
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);

				if (transportPanel != null)
				{
					transportPanel.paint(g);
				}
				break;
		}

		// 副mode
		if (transitionPhase != 100)
		{
			overlay.render(g);
			
			return;
		}
	}

	/**
	 * Clears the back graphics, builds the legend, then derives panel and view rectangles from the
	 * 240 by 320 screen, frame sizes, arrow sizes and chart height before drawing map, fire bar,
	 * frame and chart. Needs load to have set graphics, chartIds and the arrow images.
	 */
	private void buildChart()
	{
		// 设置裁剪区域
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 240, 320);
		
		PixelText.setPixelMode(true);
		
		// 查看明细表
		{
			// 创建明细表
			chart = new CLayout();

			// Two legend entries per row, rounded up: 6 ids give 3 rows of image, label, image,
			// label, and entry 3 lands in row 1, columns 2 and 3.
			int rows = ((chartIds.length / 2) + (chartIds.length % 2 == 0 ? 0 : 1));
			chart.initialize(rows, 4, (byte) (Graphics.HCENTER | Graphics.VCENTER));

			// 设置明细表的内容
			for (int i = 0; i < chartIds.length; ++i)
			{
				chart.setImageCell((byte)0, i / 2, ((i % 2) << 1),
					new Image[]{ImageLoader.loadImage("chart_" + i + ""), null, null}, 6, 4, chartColors, null,
					6, -128);
				
				chart.setTextCell((byte)0, i / 2, ((i % 2) << 1) + 1,
					PixelText.getString(chartIds[i]), 6, 4, chartColors, null,
					6, -128);
			}
			
			// With an odd count the unused half row gets empty text; with 5 ids only i = 5 runs,
			// filling row 2, columns 2 and 3.
			for (int i = chartIds.length; i < rows << 1; ++i)
			{
				chart.setTextCell((byte)0, i / 2, ((i % 2) << 1), "", 6, 4, chartColors, null,
					6, -128);
				chart.setTextCell((byte)0, i / 2, ((i % 2) << 1) + 1, "", 6, 4, chartColors, null,
					6, -128);
			}
			
			// 设置图标
			chart.setImages(mode == 0 ? UiAssets.sysButtonImage : UiAssets.confirmImage,
				UiAssets.cancelImage, null, false);

			// 居中显示
			chart.setCentered(true);
			
			// 设置背景色
			chart.setBackgroundColor(0x14130F);
			
			// 根据图标计算明细表宽度
			chart.computePreferredWidth(new int[]{240, 240, 240, 240}, null, 320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(1));
		}
		
		// 计算地图宽度和高度
		int arrowWidth	= arrowLeft.getWidth();
		int arrowHeight	= arrowUp.getHeight();

		// The panel leaves room for one arrow on each side and is centred; its height leaves arrow
		// space above and below plus frames, confirm bar and chart.
		panelWidth		= 240 - UiAssets.getFrameWidth(0) - (arrowWidth << 1);
		panelX			= (240 - panelWidth) / 2;
		panelHeight		= 320 - (arrowHeight << 1) - UiAssets.getFrameHeight(0) - 
				UiAssets.getConfirmHeight() - chart.getHeight() - UiAssets.getFrameHeight(1);
		panelY			= UiAssets.getFrameHeight(0) / 2 + arrowHeight;

		viewWidth	= panelWidth - 20;
		// Capping viewWidth at the map width keeps the scroll range mapPixelWidth - viewWidth from
		// going negative, and the map then starts 10 pixels inside the panel.
		viewWidth	= viewWidth > mapPixelWidth ? mapPixelWidth : viewWidth;
		mapX	= panelX + (viewWidth > mapPixelWidth ? ((viewWidth - mapPixelWidth)/2) : 10);

		viewHeight	= panelHeight - 20;
		viewHeight	= viewHeight > mapPixelHeight ? mapPixelHeight : viewHeight;		
		mapY	= panelY + (viewHeight > mapPixelHeight ? ((viewHeight - mapPixelHeight)/2) : 10);

		// 地图滚动
		centerOn(GameData.curLevel, GameData.selectedIndex);

		// 画地图
		drawMap();
		
		PixelText.setPixelMode(true);
		
		// 画上下的火炎
		if (background != null)
		{
			UiAssets.drawFireBar(graphics, false);
		}

		// 画底框
		int dw = chart.getWidth();
		int dh = chart.getHeight();
		
		int df = 1;
		
		// The chart is centred at the bottom, above the confirm bar and half a frame's thickness.
		int dx = (240 - dw) / 2;
		int dy = 320 - dh - UiAssets.getConfirmHeight() - (UiAssets.getFrameHeight(df) >> 1);
	
		// 画相应的边框
		UiAssets.drawFrame(graphics, dx, dy, dw, dh, df, false);

		// 画明细表
		chart.paint(graphics, dx, dy);
	}

	private void clearChart()
	{
		if (chart != null)
		{
			chart.release();
			chart = null;
		}
	}
	
	/**
	 * Up or left taps pick the next higher index whose GameData flag is set, down or right the
	 * next lower; unflagged ids are skipped and the selection stays when none is found. A move
	 * returns at once, so back and confirm are not read in that frame.
	 */
	private void updateSelection()
	{
		// 向上选择传送点
		if (GameCanvas.isKeyTapped(4112) || GameCanvas.isKeyTapped(16388))
		{
			for (int i = selectedTransport + 1; i < transportCount; ++i)
			{
				// 可传送
				if (GameData.isFlagSet(transportIds[i]))
				{
					selectedTransport = i;
					centerOn(transportIds[selectedTransport] % mapCols, transportIds[selectedTransport] / mapCols);
					drawMap();
					break;
				}
			}
			return;
		}
		// 向下选择传送点
		else if (GameCanvas.isKeyTapped(8256) || GameCanvas.isKeyTapped(33024))
		{
			for (int i = selectedTransport - 1; i >= 0; --i)
			{
				// 可传送
				if (GameData.isFlagSet(transportIds[i]))
				{
					selectedTransport = i;
					centerOn(transportIds[selectedTransport] % mapCols, transportIds[selectedTransport] / mapCols);
					drawMap();
					break;
				}
			}
			return;
		}

		if (GameCanvas.isKeyTapped(2048))
		{
			// 返回游戏场景
			parent.restore();
		}
		
		// 发送确认动作
		if (GameCanvas.isKeyTapped(65568))
		{
			// 切换到移动mode
			pendingMode = 118;
		}

		if(chart != null)
		{
			switch(chart.handleInput())
			{
			case -2:
				parent.restore();
				break;

			case -1:
				// 切换到移动mode
				pendingMode = 118;
				break;
			}
		}
	}
	/**
	 * Scrolls so the cell's centre meets the view centre, then clamps: with 10-pixel tiles and a
	 * 180-pixel view, column 5 gives 55 - 90 = -35, clamped to 0.
	 */
	private void centerOn(int x, int y)
	{
		scrollX = x * tileWidth + tileWidth / 2 - (viewWidth / 2);
		scrollY = y * tileHeight + tileHeight / 2 - (viewHeight / 2);

		scrollX = MathUtil.clamp(scrollX, 0, mapPixelWidth - viewWidth);
		scrollY = MathUtil.clamp(scrollY, 0, mapPixelHeight - viewHeight);
	}

	private void drawMap()
	{
		// 设置裁剪区域
		graphics.setClip(mapX, mapY, viewWidth + 1, viewHeight + 1);

		// 清屏
		graphics.setColor(0x000000);
        // One extra pixel each way keeps the right and bottom wall lines, drawn at x + tileWidth,
        // inside the clip.
        graphics.fillRect(mapX, mapY, viewWidth + 1, viewHeight + 1);
		
		// 计算左上角瓦砾
		int leftTileX	= Math.max(scrollX / tileWidth, 0);
		int topTileY	= Math.max(scrollY / tileHeight, 0);
		// Tiles overlapping the view, trimmed to the last column or row: with mapCols 30,
		// viewWidth 180 and scrollX 120, start 12 plus span 19 reaches 31, so span becomes 17 and
		// columns 12 through 29 are drawn.
		int tileSpanX	= (viewWidth / tileWidth) + 1;
		int tileSpanY	= (viewHeight / tileHeight) + 1;
		
		tileSpanX	= leftTileX + tileSpanX >= mapCols ? mapCols - 1 - leftTileX : tileSpanX;
		tileSpanY	= topTileY + tileSpanY >= mapRows ? mapRows - 1 - topTileY : tileSpanY;

		// 绘制当前可视视窗的瓦砾
		for (int i = leftTileX; i <= leftTileX + tileSpanX; ++i)
		{
			for (int j = topTileY; j <= topTileY + tileSpanY; ++j)
			{
				// 像素位置
				int x = mapX + i * tileWidth - scrollX;
				int y = mapY + j * tileHeight - scrollY;

				{
					// A cell is drawn when its GameData flag is set, or when GameState unlock 4 is
					// set, unless its type is 0x0F; flagged cells get the bright colour, others a
					// dimmer one.
					int index = (j * mapCols + i) * 3;
					int type;
					
					// 未显示的瓦砾和空位置的瓦砾忽略不画
					if ((GameData.isFlag(i, j) || GameState.isUnlocked(4))
							&& (type = ((int)minimapData[index]) & 0x0000000F) != 0x0F)
					{
						int color;
						
						switch (type)
						{
							case 0x02:
								color = GameData.isFlag(i, j) ? 0xFFFF00 : 0xA4A400;
								break;
								
							case 0x03:
								color = GameData.isFlag(i, j) ? 0xFF0000 : 0x990000;
								break;
								
							default: 
								color = GameData.isFlag(i, j) ? 0x0000FF : 0x003355;
								break;
						}

						graphics.setColor(color);
						graphics.fillRect(x, y, tileWidth, tileHeight);

						// 墙壁
						int wall = ((int)minimapData[index + 1]);
						
						// The second cell byte holds two sets of side bits, top, right, bottom and
						// left: the low four in green, the high four in grey drawn over them.
						graphics.setColor(0x11EE22);
						
						if ((wall & 0x1) != 0)
						{
							// 上墙壁
							graphics.drawLine(x, y, x + tileWidth, y);
						}
						if ((wall & 0x2) != 0)
						{
							// 右墙壁
							graphics.drawLine(x + tileWidth, y, x + tileWidth, y + tileHeight);
						}
						if ((wall & 0x4) != 0)
						{
							// 下墙壁
							graphics.drawLine(x, y + tileHeight, x + tileWidth, y + tileHeight);
						}
						if ((wall & 0x8) != 0)
						{
							// 左墙壁
							graphics.drawLine(x, y, x, y + tileHeight);
						}
						
						graphics.setColor(0xAAAAAA);
						if ((wall & 0x10) != 0)
						{
							// 上墙壁
							graphics.drawLine(x, y, x + tileWidth, y);
						}
						if ((wall & 0x20) != 0)
						{
							// 右墙壁
							graphics.drawLine(x + tileWidth, y, x + tileWidth, y + tileHeight);
						}
						if ((wall & 0x40) != 0)
						{
							// 下墙壁
							graphics.drawLine(x, y + tileHeight, x + tileWidth, y + tileHeight);
						}
						if ((wall & 0x80) != 0)
						{
							// 左墙壁
							graphics.drawLine(x, y, x, y + tileHeight);
						}
					}
				}
			}
		}
		
		{
			// 画边框
			UiAssets.drawFrame(graphics, panelX, panelY, panelWidth, panelHeight, 0, true);
		}
	}

	/**
	 * Draws a pulsing white circle over cell (x, y), widened by d from scaleBySine and shifted by
	 * d / 2 to stay centred; animTick advances on each call. Both sides use tileWidth.
	 */
	private void drawTransportMarker(Graphics g, int x, int y)
	{
		g.setClip(mapX, mapY, viewWidth, viewHeight);
		g.setColor(0xFFFFFF);
		int d = UiAssets.scaleBySine(6, animTick++);
		g.fillArc(mapX + (tileWidth * x - scrollX) - (d >> 1),
				0 + mapY + (tileHeight * y - scrollY) - (d >> 1),
				tileWidth + d, tileWidth + d, 0, 360);
	}
	
	/**
	 * Yes gets SelectTransportAction and no gets CloseMapDialogAction, each bound to this screen,
	 * for the confirm dialog.
	 */
	private Action	createTransition(int code, boolean isYes)
	{
		Action action = null;

		// 确定
		if (isYes)
		{
			action = new SelectTransportAction(this);
		}
		// 取消
		else
		{
			action = new CloseMapDialogAction(this);
		}

		return action;
	}
	
	/**
	 * Decodes the chosen transport id back into column (curLevel) and row (selectedIndex), then
	 * starts a load.
	 */
	static void selectTransport(MiniMapScreen miniMapScreen)
	{
		GameData.curLevel	= transportIds[miniMapScreen.selectedTransport] % mapCols;
		GameData.selectedIndex	= transportIds[miniMapScreen.selectedTransport] / mapCols;

		GameData.activeSlot = 4;
		
		GameCanvas.beginLoad((byte)8, false);
	}
	
	/**
	 * Three bytes per cell in row order: the low nibble of byte 0 is the cell type, byte 1 the
	 * wall bits.
	 */
	public static byte[]	minimapData			= null;
	/**
	 * Cell ids of fast-travel points as column + row * mapCols, shared by all instances.
	 */
	private static int[]		transportIds			= null;
	private static int		transportCount			= 0;
	public static int		mapCols				= 0;
	public static int		mapRows				= 0;
	private static int		mapPixelWidth			= 0;
	private static int		mapPixelHeight			= 0;
	private static int		tileWidth				= 10;
	private static int		tileHeight				= 10;
	/**
	 * Pixel scroll of the view within the map, kept between 0 and map size minus view size.
	 */
	private		int		scrollX				= 0;
	private		int		scrollY				= 0;
	private		int		animTick			= 0;
    private		CLayout	        chart			= null;
	private		int[]			chartColors			= null;
	private		int[]			chartIds		= null;
    private		MainScreen transportPanel			= null;
	private		int				selectedTransport	= 0;
	private		boolean			isPrimary			= false;
	private Image arrowLeft = null;
	private Image arrowUp = null;
	private Image arrowRight = null;
	private Image arrowDown = null;

	/**
	 * Current main mode: -1 before the first switch, then 0, 1 or 2.
	 */
	private byte	mode			= -1;
	private byte	previousMode	= -1;
	/**
	 * -1 means no request; below 100 a main mode, above 100 a dialog, 100 closes the dialog.
	 */
	private byte	pendingMode		= -1;
	/**
	 * 100 while no dialog is open.
	 */
	private byte	transitionPhase	= 0;
    private Scene		parent			= null;

	private int	panelX			= 0;
	private int	panelY			= 0;
	private int	panelWidth		= 0;
	private int	panelHeight		= 0;
	private int	mapX			= 0;
	private int	mapY			= 0;
	private int	viewWidth		= 0;
	private int	viewHeight		= 0;
	
	private static final byte	notePadID		= 7;

    private		Graphics	graphics		    = null;
	private		ConfirmDialog			overlay				    = null;

	private Image	background			= null;
}
