/*
 * Loads tile maps and a parallax scroll layer from packed resources and draws them onto the
 * 240x320 canvas. loadMapList and loadScrollList must run first, because they read the name tables
 * and allocate the per-resource image caches that loadMap and loadScroll fill and prune. drawMap
 * paints the visible map cells straight onto GameCanvas.graphics on every call. drawScroll keeps
 * the scroll layer in a wrap-around back buffer from createBuffer and repaints only the tile
 * strips that newly entered view, unless markDirty forced a full repaint. getTile and setTile
 * share the first byte of each map cell, which the drawing code skips.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	/**
	 * Three bytes per cell, row-major: byte 0 is the value getTile and setTile use, bytes 1 and 2
	 * are the two drawn layers, with 255 meaning empty.
	 */
	private static byte[] tileData;

	/**
	 * Map size in tiles; pixelWidth and pixelHeight are these times the tile size.
	 */
	public static int mapWidth;
	public static int mapHeight;
	public static int pixelWidth;
	public static int pixelHeight;
	public static int tileWidth;
	public static int tileHeight;
	private static int mapResCount = 0;
	private static String[] mapResNames = null;

	/**
	 * Frame arrays indexed by resource id and sized by loadMapList; loadMap frees the sets the new
	 * map does not list and loads missing ones, so sets shared by consecutive maps stay cached.
	 */
	private static Image[][] mapImages = null;
	private static int[] activeImageIds = null;
	/**
	 * Wrap-around buffer for the scroll layer: a tile is drawn at its pixel position modulo the
	 * buffer size, so buffered tiles never need shifting as the view moves.
	 */
	public static Image backBuffer;
	public static Graphics backGraphics;

	private static int bufferWidth;
	private static int bufferHeight;
	/**
	 * When set, the next drawScroll repaints every visible scroll tile instead of only the new
	 * strips.
	 */
	private static boolean dirty;

	private static int cameraTileX = 0, cameraTileY = 0;
	private static int visibleCols = 0, visibleRows = 0;

	/**
	 * Left holding the intermediate values of the last getTile lookup.
	 */
	private static int tileColumn, tileRow, tileIndex, tileByteIndex;

	/**
	 * Two bytes per scroll cell, both drawn layers; unlike tileData there is no leading value
	 * byte.
	 */
	private static byte[] scrollData;
	private static int scrollWidth, scrollHeight;
	private static int scrollPixelWidth, scrollPixelHeight;
	private static int scrollTileWidth, scrollTileHeight;
	private static int scrollResCount = 0;
	private static String[] scrollResNames = null;
	private static Image[][] scrollImages;
	private static int[] scrollImageIds = null;
	/**
	 * Inclusive scroll tile range currently painted in the back buffer, compared each frame with
	 * the new range.
	 */
	private static int dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;

	/**
	 * Reads a count, then that many UTF names; the count also sizes mapImages. Read failures are
	 * swallowed.
	 */
	public static void loadMapList() {
		try {
			DataInputStream in = ImageLoader.openResource("mapRes.bin");

			mapResCount = in.readByte();
			mapResNames = new String[mapResCount];
			mapImages = new Image[mapResCount][];

			for (int i = 0; i < mapResCount; i++) {
				mapResNames[i] = in.readUTF();
			}

			in.close();
		} catch (Exception e) {
		}
	}

	public static void loadMap(int mapId) {
		// Failures are swallowed, so a bad or missing chunk leaves the fields set up to that
		// point.
		try {
			// Ten maps share one file: mapId 23 reads chunk 3 of map_2.bin.
			DataInputStream in = ImageLoader.openResource("map_" + mapId / 10 + ".bin");
			ImageLoader.readChunkLength(in, mapId % 10);

			// The listed ids index mapImages; drawMap uses entries 0 and 1, so a map needs at
			// least two.
			int requiredCount = in.readUnsignedByte();
			activeImageIds = new int[requiredCount];
			for (int i = 0; i < requiredCount; i++) {
				activeImageIds[i] = in.readByte();
			}

			mapWidth = in.readUnsignedShort();
			mapHeight = in.readUnsignedShort();
			TileMap.tileWidth = in.readUnsignedByte();
			tileHeight = in.readUnsignedByte();
			pixelWidth = mapWidth * TileMap.tileWidth;
			pixelHeight = mapHeight * tileHeight;

			tileData = new byte[mapWidth * mapHeight * 3];
			in.readFully(tileData);

			in.close();

			// release image sets the new map doesn't use
			for (int i = 0; i < mapResCount; i++) {
				boolean needsDestroy = true;

				for (int j = 0; j < requiredCount; j++) {
					if (i == activeImageIds[j]) {
						needsDestroy = false;
						break;
					}
				}

				if (needsDestroy) {
					GraphicsUtil.clearImages(mapImages[i]);
					mapImages[i] = null;
				}
			}

			for (int i = 0; i < requiredCount; i++) {
				if (mapImages[activeImageIds[i]] == null) {
					mapImages[activeImageIds[i]] = ImageLoader.loadImageFrames(
							mapResNames[activeImageIds[i]] + ".mi", 0);
				}
			}

			// With 16-pixel tiles this gives 16 columns, one more than fits, so a partly scrolled
			// edge column is covered.
			visibleCols = 240 / TileMap.tileWidth + 1;
			visibleRows = 320 / tileHeight + 1;
		} catch (Exception ex) {
		}
	}

	public static void unloadMap() {
		// Needs mapImages from loadMapList; every cached set is freed, not only the active ones.
		for (int i = 0; i < mapImages.length; i++) {
			GraphicsUtil.clearImages(mapImages[i]);
			mapImages[i] = null;
		}

		tileData = null;
		activeImageIds = null;
	}

	/**
	 * Unlike unloadMap, keeps the cached image sets for a later loadMap to reuse.
	 */
	public static void releaseMapData() {
		tileData = null;
		activeImageIds = null;
	}

	public static void createBuffer() {
		// Sizes are fixed on the first call, so releaseBuffer must run before a new size can take
		// effect.
		if (TileMap.backBuffer != null) {
			return;
		}

		// Rounds the screen size plus up to two tiles of margin down to a tile multiple: with
		// 16-pixel tiles, (240+31) & ~15 = 256 and (320+31) & ~15 = 336. The mask rounds correctly
		// only for power-of-two sizes, and it uses the map's tile size, not the scroll layer's.
		bufferWidth = (240 + (TileMap.tileWidth << 1) - 1) & ~(TileMap.tileWidth - 1);
		bufferHeight = (320 + (tileHeight << 1) - 1) & ~(tileHeight - 1);

		TileMap.backBuffer = Image.createImage(bufferWidth, bufferHeight);
		TileMap.backGraphics = backBuffer.getGraphics();
		dirty = true;
	}

	public static void releaseBuffer() {
		TileMap.backBuffer = null;
		TileMap.backGraphics = null;
	}

	/**
	 * Also resets the back buffer clip to the whole buffer, so the full repaint covers it whatever
	 * clip was set before.
	 */
	public static void markDirty(boolean dirtyMarker) {
		dirty = true;
		if (backGraphics != null) {
			backGraphics.setClip(0, 0, bufferWidth, bufferHeight);
		}
	}

	public static void drawMap(int cameraX, int cameraY) {
		GraphicsUtil.setClip(GameCanvas.graphics, 0, 0, 240, 320);
		// Negative camera coordinates clamp to tile 0.
		cameraTileX = Math.max(cameraX / TileMap.tileWidth, 0);
		cameraTileY = Math.max(cameraY / tileHeight, 0);

		visibleCols = 240 / TileMap.tileWidth + 1;
		visibleRows = 320 / tileHeight + 1;

		// The loops below are inclusive, so visibleCols+1 columns are drawn; near the edge the
		// count is trimmed to end on the last column. Example: mapWidth 40 and cameraTileX 30 give
		// 40-1-30 = 9, which draws columns 30 to 39.
		if (cameraTileX + visibleCols >= mapWidth) {
			visibleCols = mapWidth - 1 - cameraTileX;
		}
		if (cameraTileY + visibleRows >= mapHeight) {
			visibleRows = mapHeight - 1 - cameraTileY;
		}

		for (int row = cameraTileY; row <= cameraTileY + visibleRows; row++) {
			int index = (row * mapWidth + cameraTileX) * 3;

			for (int col = cameraTileX; col <= cameraTileX + visibleCols; col++) {
				// the first byte of a cell is the value read by getTile
				index++;
				int layer0 = tileData[index++] & 0xFF;
				int layer1 = tileData[index++] & 0xFF;

				// bits 7 and 6 are flip flags, bits 0-5 the frame
				if (layer0 != 255) {
					int colBit = (layer0 & 128) != 0 ? 1 : 0;
					int rowBit = (layer0 & 64) != 0 ? 1 : 0;
					// layer0 draws from image set activeImageIds[1] and layer1 from
					// activeImageIds[0]; layer1 is drawn second, so it lands on top.
					int imageIndex = activeImageIds[1];
					int frameIndex = layer0 & 63;
					int orientation = GraphicsUtil.getFlipFlags(colBit != 0, rowBit != 0);
					int destX = TileMap.tileWidth * col - cameraX;
					int destY = tileHeight * row - cameraY;
					// Anchor 20 is MIDP's TOP | LEFT, so destX, destY is the tile's top-left
					// corner.
					GraphicsUtil.drawImage(GameCanvas.graphics, mapImages[imageIndex][frameIndex], orientation, destX, destY, 20);
				}

				if (layer1 != 255) {
					int colBit = (layer1 & 128) != 0 ? 1 : 0;
					int rowBit = (layer1 & 64) != 0 ? 1 : 0;
					int imageIndex = activeImageIds[0];
					int frameIndex = layer1 & 63;
					int orientation = GraphicsUtil.getFlipFlags(colBit != 0, rowBit != 0);
					int destX = TileMap.tileWidth * col - cameraX;
					int destY = tileHeight * row - cameraY;
					GraphicsUtil.drawImage(GameCanvas.graphics, mapImages[imageIndex][frameIndex], orientation, destX, destY, 20);
				}
			}
		}
	}

	public static int getTile(int pixelX, int pixelY) {
		// Anything outside the map returns 0. Example with 16-pixel tiles and mapWidth 40: pixel
		// (50, 35) is column 3, row 2, cell 83, byte 249.
		boolean outOfBounds = pixelX < 0 || pixelX >= pixelWidth || pixelY < 0 || pixelY >= pixelHeight;
		if (outOfBounds) {
			return 0;
		}

		tileColumn = pixelX / TileMap.tileWidth;
		tileRow = pixelY / tileHeight;
		tileIndex = mapWidth * tileRow + tileColumn;
		tileByteIndex = tileIndex * 3;

		return tileData[tileByteIndex] & 0xFF;
	}

	/**
	 * No bounds check. Only byte 0 changes, so getTile sees the new value but the drawn layers
	 * stay as they were.
	 */
	public static void setTile(int col, int row, int tileId) {
		int index = (row * mapWidth + col) * 3;
		tileData[index] = (byte) tileId;
	}

	public static void loadScrollList() {
		try {
			DataInputStream in = ImageLoader.openResource("scrollRes.bin");

			scrollResCount = in.readByte();
			scrollResNames = new String[scrollResCount];
			scrollImages = new Image[scrollResCount][];

			for (int i = 0; i < scrollResCount; i++) {
				scrollResNames[i] = in.readUTF();
			}

			in.close();
		} catch (Exception e) {
		}
	}

	public static void loadScroll(int scrollId) {
		try {
			// Ten scroll layers per file, as for maps: scrollId 12 reads chunk 2 of scroll_1.bin.
			DataInputStream in = ImageLoader.openResource("scroll_" + scrollId / 10 + ".bin");
			ImageLoader.readChunkLength(in, scrollId % 10);

			// drawScrollRegion draws with scrollImageIds entries 0 and 1, so at least two are
			// needed.
			int requiredCount = in.readUnsignedByte();
			scrollImageIds = new int[requiredCount];
			for (int i = 0; i < requiredCount; i++) {
				scrollImageIds[i] = in.readByte();
			}

			scrollWidth = in.readUnsignedShort();
			scrollHeight = in.readUnsignedShort();
			scrollTileWidth = in.readUnsignedByte();
			scrollTileHeight = in.readUnsignedByte();
			scrollPixelWidth = scrollWidth * scrollTileWidth;
			scrollPixelHeight = scrollHeight * scrollTileHeight;

			scrollData = new byte[scrollWidth * scrollHeight << 1];
			in.readFully(scrollData);

			in.close();

			// Same pruning as loadMap: unlisted sets are freed, and listed ones are loaded only if
			// absent.
			for (int i = 0; i < scrollResCount; i++) {
				boolean needsDestroy = true;

				for (int j = 0; j < requiredCount; j++) {
					if (i == scrollImageIds[j]) {
						needsDestroy = false;
						break;
					}
				}

				if (needsDestroy) {
					GraphicsUtil.clearImages(scrollImages[i]);
					scrollImages[i] = null;
				}
			}

			for (int i = 0; i < requiredCount; i++) {
				if (scrollImages[scrollImageIds[i]] == null) {
					scrollImages[scrollImageIds[i]] = ImageLoader.loadImageFrames(
							scrollResNames[scrollImageIds[i]] + ".mi", 0);
				}
			}
		} catch (Exception ex) {
		}
	}

	public static void unloadScroll() {
		// Guarded because scrollImages stays null until loadScrollList runs; scrollImageIds is
		// kept.
		if (scrollImages != null) {
			for (int i = 0; i < scrollImages.length; i++) {
				GraphicsUtil.clearImages(scrollImages[i]);
				scrollImages[i] = null;
			}
		}

		scrollData = null;
	}

	/**
	 * Keeps the cached scroll images for reuse.
	 */
	public static void releaseScrollData() {
		scrollData = null;
		scrollImageIds = null;
	}

	public static void drawScroll(int cameraX, int cameraY) {
		GraphicsUtil.setClip(GameCanvas.graphics, 0, 0, 240, 320);

		// parallax: scale the map camera down to the scroll layer's size
		int scaleX = (pixelWidth << 8) / scrollPixelWidth;
		int scaleY = (pixelHeight << 8) / scrollPixelHeight;

		// The ratios are 8.8 fixed point. Example: a map 1280 px wide and a scroll layer 640 px
		// wide give scaleX = (1280<<8)/640 = 512, and cameraX 400 puts the centre at (520<<8)/512
		// = 260. loadScroll must run first, or the scroll size is 0 and the division throws.
		int screenCenterX = (cameraX + 120 << 8) / scaleX;
		int screenCenterY = (cameraY + 160 << 8) / scaleY;

		// Keeps the 240x320 view inside the scroll layer.
		if (screenCenterX - 120 < 0) {
			screenCenterX = 120;
		}
		if (screenCenterX + 120 >= scrollPixelWidth) {
			screenCenterX = scrollPixelWidth - 120;
		}
		if (screenCenterY - 160 < 0) {
			screenCenterY = 160;
		}
		if (screenCenterY + 160 >= scrollPixelHeight) {
			screenCenterY = scrollPixelHeight - 160;
		}

		int leftEdge = screenCenterX - 120 - 1;
		int topEdge = screenCenterY - 160 - 1;

		// Inclusive tile range covering the view, measured from one pixel left of and above the
		// view.
		int tileLeft = leftEdge / scrollTileWidth;
		int tileTop = topEdge / scrollTileHeight;
		int tileRight = (leftEdge + 240) / scrollTileWidth;
		int tileBottom = (topEdge + 320) / scrollTileHeight;

		// A full repaint records its range, so later frames can draw only the difference.
		if (dirty) {
			dirty = false;
			drawScrollRegion(tileLeft, tileTop, tileRight, tileBottom);
			dirtyLeft = tileLeft;
			dirtyTop = tileTop;
			dirtyRight = tileRight;
			dirtyBottom = tileBottom;
		} else {
			// only redraw the tile columns/rows that scrolled into view
			if (dirtyLeft != tileLeft || dirtyRight != tileRight) {
				int startRegion, endRegion;

				// If the view moved left, draw from the new left edge up to the old one; otherwise
				// draw past the old right edge. Example: old 5..20 and new 6..21 draws only column
				// 21, over the full new row range, into the buffer slots of the tiles that left
				// view.
				if (dirtyLeft >= tileLeft && dirtyRight >= tileRight) {
					startRegion = tileLeft;
					endRegion = dirtyLeft - 1;
				} else {
					startRegion = dirtyRight + 1;
					endRegion = tileRight;
				}

				drawScrollRegion(startRegion, tileTop, endRegion, tileBottom);

				dirtyLeft = tileLeft;
				dirtyRight = tileRight;
			}

			if (dirtyTop != tileTop || dirtyBottom != tileBottom) {
				int startRegion, endRegion;

				// Same choice for rows, spanning the new column range, so a diagonal move draws
				// one column strip and one row strip.
				if (dirtyTop >= tileTop && dirtyBottom >= tileBottom) {
					startRegion = tileTop;
					endRegion = dirtyTop - 1;
				} else {
					startRegion = dirtyBottom + 1;
					endRegion = tileBottom;
				}

				drawScrollRegion(tileLeft, startRegion, tileRight, endRegion);

				dirtyTop = tileTop;
				dirtyBottom = tileBottom;
			}
		}

		// the back buffer wraps around, so the view is copied in up to four pieces
		int srcX1 = leftEdge % bufferWidth;
		int srcY1 = topEdge % bufferHeight;
		int srcX2 = (leftEdge + 240) % bufferWidth;
		int srcY2 = (topEdge + 320) % bufferHeight;

		// srcX2 > srcX1 means the view does not cross the buffer's right edge. Example:
		// bufferWidth 256 and leftEdge 300 give srcX1 44 and srcX2 28, so the view wraps: a
		// 212-pixel piece from x 44 reaches the edge, and a 28-pixel piece from x 0 fills the
		// rest.
		if (srcX2 > srcX1) {
			if (srcY2 > srcY1) {
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, srcX1, srcY1, 240, 320, 0, 0, 0);
			} else {
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, srcX1, srcY1, 240, 320 - srcY2, 0, 0, 0);
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, srcX1, 0, 240, srcY2, 0, 0, 320 - srcY2);
			}
		} else {
			if (srcY2 > srcY1) {
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, srcX1, srcY1, 240 - srcX2, 320, 0, 0, 0);
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, 0, srcY1, srcX2, 320, 0, 240 - srcX2, 0);
			} else {
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, srcX1, srcY1, 240 - srcX2, 320 - srcY2, 0, 0, 0);
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, srcX1, 0, 240 - srcX2, srcY2, 0, 0, 320 - srcY2);
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, 0, srcY1, srcX2, 320 - srcY2, 0, 240 - srcX2, 0);
				GraphicsUtil.drawImageClipped(GameCanvas.graphics, backBuffer, 0, 0, srcX2, srcY2, 0, 240 - srcX2, 320 - srcY2);
			}
		}
	}

	/**
	 * Paints the inclusive tile rectangle into the back buffer at wrapped positions.
	 */
	private static void drawScrollRegion(int startX, int startY, int endX, int endY) {
		int index = (startY * scrollWidth + startX) << 1;
		// After each row, skips the cells outside the rectangle to reach startX on the next row:
		// scrollWidth minus the endX-startX+1 drawn cells, two bytes each.
		int stride = (scrollWidth - 1 - endX + startX) << 1;

		int pixelY = (startY * scrollTileHeight) % bufferHeight;
		int pixelX = (startX * scrollTileWidth) % bufferWidth;

		for (int row = startY; row <= endY; row++) {
			int currentX = pixelX;

			for (int col = startX; col <= endX; col++) {
				int layer0 = scrollData[index++] & 0xFF;
				int layer1 = scrollData[index++] & 0xFF;

				if (layer0 != 255) {
					int colBit = (layer0 & 128) != 0 ? 1 : 0;
					int rowBit = (layer0 & 64) != 0 ? 1 : 0;
					int imageIndex = scrollImageIds[1];
					int frameIndex = layer0 & 63;
					int orientation = GraphicsUtil.getFlipFlags(colBit != 0, rowBit != 0);
					GraphicsUtil.drawImage(backGraphics, scrollImages[imageIndex][frameIndex], orientation, currentX,
							pixelY, 20);
				}

				if (layer1 != 255) {
					int colBit = (layer1 & 128) != 0 ? 1 : 0;
					int rowBit = (layer1 & 64) != 0 ? 1 : 0;
					int imageIndex = scrollImageIds[0];
					int frameIndex = layer1 & 63;
					int orientation = GraphicsUtil.getFlipFlags(colBit != 0, rowBit != 0);
					GraphicsUtil.drawImage(backGraphics, scrollImages[imageIndex][frameIndex], orientation, currentX,
							pixelY, 20);
				}

				// A single subtraction wraps correctly only while a tile is no wider than the
				// buffer.
				if ((currentX += scrollTileWidth) >= bufferWidth) {
					currentX -= bufferWidth;
				}
			}

			index += stride;
			if ((pixelY += scrollTileHeight) >= bufferHeight) {
				pixelY -= bufferHeight;
			}
		}
	}
}
