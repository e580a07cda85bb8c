/*
 * Arranges a grid of LayoutCell items in rows and columns, with an optional one-item title bar, up
 * and down scroll buttons and up to three images along the bottom edge. Callers fill the grid
 * through initialize and setTextCell or setImageCell, then computePreferredWidth sizes the
 * columns, gets the height from computePreferredHeight and places every cell through layoutCells;
 * the sizing loops read every slot, so all cells must be set before that call. Each frame,
 * handleInput reads GameCanvas key state to move the selection or the scroll offset, and paint
 * draws the cells shifted by that offset inside a clip band. Navigation and fire keys reach only
 * the layout held in the shared static activeLayout, while the image keys are tested before that
 * check.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 按行列排布MenuItem2的布局, 支持标题栏、上下滚动按钮和底部图片
 */
public final class CLayout {

    /**
     * Layout types as handleInput treats them: COLUMN scrolls by pixels with no selection, ROW
     * moves a row selection, CELL_CAN_FOCUS moves a column selection, CELL_CAN_FOCUS_1COL moves
     * both, and CELL_LIST_NO_FOCUS pages down without a selection.
     */
    public final static int LAYOUT_TYPE_COLUMN = 0;
    public final static int LAYOUT_TYPE_ROW = 1;
    public final static int LAYOUT_TYPE_CELL_CAN_FOCUS = 2;
    public final static int LAYOUT_TYPE_CELL_CAN_FOCUS_1COL = 3;
    public final static int LAYOUT_TYPE_CELL_LIST_NO_FOCUS = 4;

    /**
     * Indexed [row][column]; release, the sizing loops and layoutCells visit every slot, while
     * paint skips null ones.
     */
    private LayoutCell[][] cells = null;
    //标题栏的MenuItem数组
    private LayoutCell[] titleCells = null;
    /**
     * Screen position of the layout's top-left corner; paint overwrites both on every call.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Clip band in layout coordinates, set by layoutCells: it starts below the title and the top
     * button and stops above the bottom button and any inside images.
     */
    private int clipX = 0;
    private int clipY = 0;
    private int clipWidth = 0;
    private int clipHeight = 0;

    /**
     * Sum of the column widths before they are stretched to fit the images or the title.
     */
    private int contentWidth = 0;
    /** 当前面板内包含的所有行的高度之和 */
    private int contentExtent = 0;

    private int rowCount = 0;
    private int columnCount = 0;
    /**
     * Filled by computePreferredHeight; layoutCells reads them to stack the rows and handleInput
     * sums them to scroll a row into view.
     */
    private int[] rowHeights = null;
    private int[] columnWidths = null;

    private byte layoutType = LAYOUT_TYPE_COLUMN;
    private int selectedRow = 0;
    private int selectedColumn = 0;
    /**
     * True only after the handleInput call that moved the selection; the next call clears it
     * first.
     */
    private boolean selectionChanged = false;

    /**
     * Window of rows kept on screen by the ROW and CELL_CAN_FOCUS_1COL scrolling; visibleRowCount
     * is counted by computePreferredHeight.
     */
    private int firstVisibleRow = 0;
    private int visibleRowCount = 0;

    public final static byte STRETCH_MODE_IMAGE = 0; //带图片的title, 按画面宽度居中
    public final static byte STRETCH_MODE_TEXT = 1;
    private byte stretchMode = STRETCH_MODE_IMAGE;

    /**
     * initTitleBar fixes titleCount at 1; titleHeight is the tallest title cell and is recomputed
     * by computePreferredHeight.
     */
    private int titleCount = 0;
    private int[] titleWidths = null;
    private int titleHeight = 0;
    /**
     * Zero or negative; paint adds it to every cell's y, so -30 draws the content 30 pixels
     * higher.
     */
    private int scrollOffset = 0;
    private Image leftImage = null;
    private Image rightImage = null;
    private Image centerImage = null;
    private boolean hasImages = false;
    /**
     * When true the images sit at the bottom of the layout box and take space from the clip band;
     * otherwise they sit at the bottom of the screen.
     */
    private boolean imagesInside = false;
    private boolean centered = false;
    /**
     * Taller of the left and right images; the center image does not count.
     */
    private int imageHeight = 0;

    private boolean hasButtons = false;
    private Image[] upImages = null;
    private Image[] downImages = null;
    /**
     * Height of each button strip; the up and down buttons share buttonX, while buttonY and
     * buttonDownY are their tops within the layout.
     */
    private int buttonSize = 0;
    private int buttonX = 0;
    private int buttonY = 0;
    private int buttonDownY = 0;
    /**
     * Set by handleInput and read by paint to pick the pressed image, index 1, when one exists.
     */
    private boolean upHeld = false;
    private boolean downHeld = false;
    private boolean fullScreen = false;
    private int anchorX = 0;
    private int anchorY = 0;
    /**
     * Screen size used for centering, for the outside images and for the final clip; setFullScreen
     * resets it to these same values.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    private boolean rowNextHandled = false;
    private boolean rowPrevHandled = false;
    private boolean colPrevHandled = false;
    private boolean colNextHandled = false;
    private boolean fireHandled = false;
    private boolean leftImageHandled = false;
    private boolean rightImageHandled = false;
    private boolean centerImageHandled = false;

    /**
     * With layoutType COLUMN, switches width and height sizing to the branches that skip clamping
     * and row counting.
     */
    private boolean uniformCells = false;

    /** -1为无背景色 */
    private int backgroundColor = -1;

    /** 当前处理按键的Layout */
    private static CLayout activeLayout = null;

    /**
     * Allocates an empty grid and the per-row and per-column size arrays, resets the selection to
     * (0, 0) and makes this layout the one that gets keys, so the last layout initialized takes
     * input until activate is called on another.
     */
    public final void initialize(int rowCount, int columnCount, byte layoutMode) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        cells = new LayoutCell[this.rowCount][this.columnCount];
        rowHeights = new int[this.rowCount];
        columnWidths = new int[this.columnCount];
        this.layoutType = layoutMode;
        selectedRow = 0;
        selectedColumn = 0;
        activeLayout = this;
    }

    public final void setUniformCells(boolean uniformCells) {
        this.uniformCells = uniformCells;
    }

    /**
     * Creates the single title slot that setTitle fills; titleHeight itself is measured later by
     * computePreferredHeight from the title cell.
     */
    public final void initTitleBar(int titleHeight, byte stretchMode) {
        titleCount = 1;
        titleCells = new LayoutCell[titleCount];
        titleWidths = new int[titleCount];
        this.stretchMode = stretchMode;
    }

    /**
     * Disposes every cell in the grid and drops all arrays; the layout needs initialize again
     * before any other call.
     */
    public final void release() {
        for (int i = 0; i < this.rowCount; ++i) {
            for (int j = 0; j < this.columnCount; ++j) {
                cells[i][j].dispose();
                cells[i][j] = null;
            }
        }
        cells = null;
        rowHeights = null;
        columnWidths = null;
        titleCells = null;
        titleWidths = null;
    }

    public final void setTextCell(byte itemType, int row, int column,
            String content, int stringArrayIndex, int id, int[] selectedColors,
            int[] unselectedColors, int itemOffset, int calcAlign) {
        cells[row][column] = new LayoutCell(itemType, content, stringArrayIndex, id,
                selectedColors, unselectedColors, itemOffset, calcAlign);
    }

    public final void setImageCell(byte itemType, int row, int column,
            Image[] images, int width, int id, int[] selectedColors,
            int[] unselectedColors, int itemOffset, int calcAlign) {
        cells[row][column] = new LayoutCell(itemType, images,
                width, id, selectedColors, unselectedColors, itemOffset, calcAlign);
    }

    /**
     * A negative colour leaves that colour array null; otherwise the colour goes first in a
     * three-entry array whose other two entries are -1.
     */
    public final void setTitle(int index, String content, int stringArrayIndex, int id,
            int selectedColor, int unselectedColor, int itemOffset) {
        int[] selectedColors = null;
        int[] unselectedColors = null;

        if (selectedColor >= 0) selectedColors = new int[]{selectedColor, -1, -1};
        if (unselectedColor >= 0) unselectedColors = new int[]{unselectedColor, -1, -1};

        //标题栏只有一项, 总是存放在下标0
        titleCells[0] = new LayoutCell((byte) 0, content, stringArrayIndex, id,
                selectedColors, unselectedColors, itemOffset, -128);
    }

    /**
     * Does nothing unless a left or right image is given, so a center image alone is never stored;
     * imageHeight keeps the taller of the two side images.
     */
    public final void setImages(Image left, Image right, Image center, boolean inside) {
        if (left == null && right == null) return;
        leftImage = left;
        rightImage = right;
        centerImage = center;
        hasImages = true;
        imagesInside = inside;
        if (leftImage != null) {
            imageHeight = leftImage.getHeight();
        }
        if (rightImage != null) {
            imageHeight = Math.max(imageHeight, rightImage.getHeight());
        }
    }

    public final void setCentered(boolean centered) {
        this.centered = centered;
    }

    /**
     * up and down hold the normal image at index 0 and an optional pressed image at index 1;
     * height is the strip reserved for each button, taken twice from the height available to rows.
     */
    public final void setButtons(Image[] up, Image[] down, int height) {
        hasButtons = true;
        upImages = up;
        downImages = down;
        buttonSize = height;
    }

    /**
     * Resets the anchors and the screen size to fixed values without reading the full flag further
     * here.
     */
    public final void setFullScreen(boolean full) {
        fullScreen = full;
        anchorX = 0;
        anchorY = 0;
        screenWidth = 240;
        screenHeight = 320;
    }

    //成为当前处理按键的Layout
    public final void activate() {
        activeLayout = this;
    }

    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public final void replaceItemText(int row, int column, String text) {
        new StringBuffer().append("[error]:非法行号, 应在[0, ").append(rowCount)
                .append("]之间, in CLayout.ReplaceItemText()").toString();
        new StringBuffer().append("[error]:非法列号, 应在[0, ").append(columnCount)
                .append("]之间, in CLayout.ReplaceItemText()").toString();
        // Replaces the text of one existing cell; row and column index straight into the grid.
        cells[row][column].setText(text);
    }

    public final void setCellMaxWidths(int row, int column, int[] maxWidth) {
        new StringBuffer().append("[error]:非法行号, 应在[0, ").append(rowCount)
                .append("]之间, in CLayout.ReplaceItemText()").toString();
        new StringBuffer().append("[error]:非法列号, 应在[0, ").append(columnCount)
                .append("]之间, in CLayout.ReplaceItemText()").toString();
        cells[row][column].colors = maxWidth;
    }

    /**
     * Sizes the columns from their widest cells, stretches them to cover the bottom images and the
     * title, then derives the height and places every cell. maxWidths needs one entry per column,
     * and screenHeight is the height offered to the layout.
     */
    public final void computePreferredWidth(int[] maxWidths, int[] maxTitleWidths, int screenHeight) {
        // Sum of the widths of all three images, which the columns must at least cover.
        int maxImageWidth = 0;
        if (leftImage != null) {
            maxImageWidth += leftImage.getWidth();
        }
        if (rightImage != null) {
            maxImageWidth += rightImage.getWidth();
        }
        if (centerImage != null) {
            maxImageWidth += centerImage.getWidth();
        }
        int totalStringWidth = 0;
        new StringBuffer().append("[errot]:maxWidths[]数组长度").append(maxWidths.length)
                .append("与布局列数").append(columnCount)
                .append("不符, in CLayout.GetPreferredWidth()").toString();
        int maxWidth = 0;
        // The uniform branch keeps each column at its widest cell; the other branch clamps it to
        // maxWidths[j], so a 90-wide cell with limit 80 gives an 80-wide column.
        if (uniformCells && layoutType == LAYOUT_TYPE_COLUMN) {
            for (int j = 0; j < columnCount; j++) {
                maxWidth = 0;
                for (int i = 0; i < rowCount; i++) {
                    maxWidth = Math.max(maxWidth, cells[i][j].getItemWidth(maxWidths[j]));
                }
                totalStringWidth += maxWidth;
                columnWidths[j] = maxWidth;
            }
            contentWidth = totalStringWidth;
        } else {
            for (int j = 0; j < columnCount; j++) {
                maxWidth = 0;
                for (int i = 0; i < rowCount; i++) {
                    maxWidth = Math.max(maxWidth, cells[i][j].getItemWidth(maxWidths[j]));
                }
                columnWidths[j] = Math.min(maxWidth, maxWidths[j]);
                totalStringWidth += columnWidths[j];
                contentWidth += columnWidths[j];
            }
        }
        // Example: columns {50, 60} and images of total width 115 give 5 spare pixels, 2 to each
        // column and the last 1 to the final column, so {52, 63} and width 115.
        totalStringWidth = distributeColumnWidth(totalStringWidth, maxImageWidth);

        if (titleCells != null) {
            //保证title长度至少达到内容宽度
            totalStringWidth = distributeTitleWidth(totalStringWidth, computeTitleWidth(maxTitleWidths));
        }
        width = totalStringWidth;
        // Height depends on the title height and row heights, so it must follow the width pass and
        // come before layoutCells, which reads width, height and rowHeights.
        height = computePreferredHeight(screenHeight);
        layoutCells();
    }

    /** 保证title长度至少达到内容宽度 */
    private int distributeTitleWidth(int containWidth, int itemContentWidth) {
        if (stretchMode == STRETCH_MODE_TEXT) {
            if (itemContentWidth < containWidth) {
                //MenuItem2宽度适当拉伸至remainingWidth宽度
                int remainingWidth = containWidth - itemContentWidth;
                for (int i = 0; i < titleCount; ++i) {
                    titleWidths[i] += remainingWidth / titleCount;
                }
                // Integer division can leave a remainder; it all goes to the last title slot so
                // the widths add up exactly.
                remainingWidth -= remainingWidth / titleCount * titleCount;
                titleWidths[titleCount - 1] += remainingWidth;
                return containWidth;
            } else if (itemContentWidth > containWidth) {
                // A title wider than the content widens the columns instead, so the whole layout
                // takes the title's width.
                return distributeColumnWidth(containWidth, itemContentWidth);
            }
        } else if (stretchMode == STRETCH_MODE_IMAGE) {
            if (itemContentWidth < screenWidth) {
                //MenuItem2宽度适当拉伸至remainingWidth宽度
                int remainingWidth = screenWidth - itemContentWidth;
                for (int i = 0; i < titleCount; ++i) {
                    titleWidths[i] += remainingWidth / titleCount;
                }
                remainingWidth -= remainingWidth / titleCount * titleCount;
                titleWidths[titleCount - 1] += remainingWidth;
                return containWidth;
            }
        }
        return containWidth;
    }

    /**
     * Spreads any surplus of containWidth over distributedWidth evenly across the columns, giving
     * the remainder to the last one, and returns the larger of the two widths.
     */
    private int distributeColumnWidth(int distributedWidth, int containWidth) {
        if (containWidth > distributedWidth) {
            //MenuItem2宽度适当拉伸至remainingWidth宽度
            int remainingWidth = containWidth - distributedWidth;
            for (int i = 0; i < columnCount; ++i) {
                columnWidths[i] += remainingWidth / columnCount;
            }
            remainingWidth -= remainingWidth / columnCount * columnCount;
            columnWidths[columnCount - 1] += remainingWidth;
            return containWidth;
        }
        return distributedWidth;
    }

	/**
	 * Gives each title and grid cell its x, y, width and height in layout coordinates and derives
	 * the clip band and button positions; it needs width, height, rowHeights and columnWidths
	 * already computed.
	 */
	private void layoutCells() {
		int offsetX = 0;
		int offsetY = 0;

		if (titleCells != null) {
			int titleItemContentWidth = 0;
			for (int i = 0; i < titleCount; ++i) {
				titleItemContentWidth += titleWidths[i];
			}
			// In text mode the title starts at x 0 and pushes the rows down by its height; in
			// image mode it is centered on the screen and the rows start at y 0, which matches
			// getContentTop returning titleHeight only in that mode.
			if (stretchMode == STRETCH_MODE_TEXT) {
				for (int i = 0; i < titleCount; ++i) {
					titleCells[i].x = offsetX;
					titleCells[i].y = 0;
					titleCells[i].width = titleWidths[i];
					titleCells[i].height = titleHeight;
					offsetX +=titleWidths[i];
					titleCells[i].updateBounds();
				}
				offsetY += titleHeight;
			} else if (stretchMode == STRETCH_MODE_IMAGE) {
				//带图片的title, 按画面宽度居中
				offsetX = (screenWidth - titleItemContentWidth) >> 1;
				for (int i = 0; i < titleCount; ++i) {
					titleCells[i].x = offsetX;
					titleCells[i].y = 0;
					titleCells[i].width = titleWidths[i];
					titleCells[i].height = titleHeight;
					offsetX += titleWidths[i];
					titleCells[i].updateBounds();
				}
			}
		}
		if (hasButtons) {
			// Subtraction binds tighter than the shift, so this centers the button: width 200 and
			// a 20-wide image give buttonX 90.
			buttonX = width - upImages[0].getWidth() >> 1;
			buttonY = offsetY + (buttonSize - upImages[0].getHeight() >> 1);
			offsetY += buttonSize;
		}
		clipX = 0;
		clipY = offsetY;
		clipWidth = width;
        if (hasImages && imagesInside) {
            // Example: height 300, a 20-high text title and 16-high buttons give clipY 36 and
            // clipHeight 300 - 36 - 16 = 248, less imageHeight when images are inside.
            clipHeight = height - offsetY - buttonSize - imageHeight;
        } else {
            clipHeight = height - offsetY - buttonSize;
        }

		// A fresh layout always starts unscrolled.
		scrollOffset = 0;
		if (hasButtons) {
			// The bottom button is centered in the strip just below the clip band.
			buttonDownY = clipY + clipHeight + (buttonSize - downImages[0].getHeight() >> 1);
		}
		// Cells are stacked from the top of the clip band, x summing column widths left to right
		// and y summing row heights top to bottom; updateBounds runs once a cell's height is set.
		for (int i = 0; i < rowCount; i++) {
			offsetX = 0;
			for (int j = 0; j < columnCount; j++) {
				final LayoutCell cell = cells[i][j];

				cell.x = offsetX;
				offsetX += columnWidths[j];

				cell.y = offsetY;
				cell.width = columnWidths[j];
			}
			offsetY += rowHeights[i];
			for (int j = 0; j < columnCount; j++) {
				final LayoutCell cell = cells[i][j];

				cell.height = rowHeights[i];
				cell.updateBounds();
			}
		}
	}

    /**
     * 计算各行高度与可见行数
     * @return layout的高度, 包括标题、按钮和内部图片
     */
    private int computePreferredHeight(int screenHeight) {
        // Both are summed below, so a second layout pass starts them again from zero.
        contentExtent = 0;
        visibleRowCount = 0;
        titleHeight = 0;
        if (titleCells != null) {
            for (int i = 0; i < titleCount; ++i) {
                titleHeight = Math.max(titleCells[i].getItemHeight(), titleHeight);
            }
            if (stretchMode == STRETCH_MODE_TEXT) {
                if (hasImages) {
                    if (imagesInside) {
                        screenHeight -= imageHeight;
                    } else {
                        screenHeight = Math.min(screenHeight, this.screenHeight - imageHeight);
                    }
                }
                // The text title is part of the layout, so its height always comes off the space
                // for rows; outside images instead cap the space at the screen height minus the
                // image.
                screenHeight -= titleHeight;
            } else if (stretchMode == STRETCH_MODE_IMAGE) {
                if (hasImages) {
                    if (imagesInside) {
                        screenHeight -= imageHeight;
                    } else {
                        // In image mode the title sits outside the layout, so it only lowers the
                        // cap taken from the screen height.
                        screenHeight = Math.min(screenHeight, this.screenHeight - titleHeight - imageHeight);
                    }
                } else {
                    screenHeight = Math.min(screenHeight, this.screenHeight - titleHeight);
                }
            }
        } else if (hasImages) {
            if (imagesInside) {
                screenHeight -= imageHeight;
            } else {
                screenHeight = Math.min(screenHeight, this.screenHeight - imageHeight);
            }
        } else {
            //没底图
            screenHeight = Math.min(screenHeight, this.screenHeight);
        }
        if (hasButtons) {
            // Both buttons take space, hence twice buttonSize.
            screenHeight -= (buttonSize << 1);
        }
        int maxRowHeight = 0;
        int totalRowHeight = 0;
        // In this branch maxRowHeight is never reset, so each row gets the tallest cell seen so
        // far: cell heights 10, 20, 15 give rows 10, 20, 20. The height returned is the whole
        // available space plus the parts taken off, not the content height.
        if (uniformCells && layoutType == LAYOUT_TYPE_COLUMN) {
            maxRowHeight = 0;
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    maxRowHeight = Math.max(maxRowHeight, cells[i][j].getItemHeight());
                }
                rowHeights[i] = maxRowHeight;
                contentExtent += maxRowHeight;
            }
            if (stretchMode == STRETCH_MODE_TEXT && titleCells != null) {
                screenHeight += titleHeight;
            }
            if (hasButtons) {
                screenHeight += (buttonSize << 1);
            }
            if (hasImages && imagesInside) {
                screenHeight += imageHeight;
            }
            return screenHeight;
        }

        boolean visibleDecided = false;
        for (int i = 0; i < rowCount; i++) {
            int maxColumnHeight = 0;
            for (int j = 0; j < columnCount; j++) {
                maxColumnHeight = Math.max(maxColumnHeight, cells[i][j].getItemHeight());
            }
            rowHeights[i] = maxColumnHeight;
            maxRowHeight = Math.max(maxRowHeight, maxColumnHeight);

            if (layoutType == LAYOUT_TYPE_COLUMN || layoutType == LAYOUT_TYPE_CELL_CAN_FOCUS
                    || layoutType == LAYOUT_TYPE_CELL_LIST_NO_FOCUS) {
                contentExtent += maxColumnHeight;
                if (!visibleDecided) {
                    // Rows are counted until one would reach or pass the space: with 100
                    // available, rows 40, 40, 40 give 80 and 2 visible rows, while rows 40, 60
                    // give 40 and 1, since a row that exactly fills the space stops the count. If
                    // even the first row does not fit, the full space is used.
                    if (totalRowHeight + maxColumnHeight >= screenHeight) {
                        if (totalRowHeight == 0) {
                            totalRowHeight = screenHeight;
                        }
                        visibleDecided = true;
                    } else {
                        totalRowHeight += maxColumnHeight;
                        ++visibleRowCount;
                    }
                }
            }
        }
        // These types were skipped in the loop above, so contentExtent is summed only here and
        // never twice.
        if (layoutType == LAYOUT_TYPE_ROW || layoutType == LAYOUT_TYPE_CELL_CAN_FOCUS_1COL) {
            // 所有行使用相同的最大行高
            for (int i = 0; i < rowCount; i++) {
                rowHeights[i] = maxRowHeight;
                contentExtent += maxRowHeight;
            }

            totalRowHeight = rowCount * maxRowHeight;
            if (totalRowHeight > screenHeight) {
                // Rounds down to whole rows: 5 rows of 30 in 100 available give 3 visible rows and
                // 90 pixels.
                totalRowHeight = screenHeight / maxRowHeight * maxRowHeight;
                visibleRowCount = screenHeight / maxRowHeight;
            } else {
                visibleRowCount = rowCount;
            }
        }
        if (stretchMode == STRETCH_MODE_TEXT && titleCells != null) {
            totalRowHeight += titleHeight;
        }
        if (hasButtons) {
            totalRowHeight += (buttonSize << 1);
        }
        if (hasImages && imagesInside) {
            totalRowHeight += imageHeight;
        }
        return totalRowHeight;
    }

    /**
     * Clamps the title cell's width to maxTitleWidths[0] and returns the total; maxTitleWidths
     * needs at least titleCount entries.
     */
    private int computeTitleWidth(int[] maxTitleWidths) {
        new StringBuffer().append("[errot]:maxWidths[]数组长度").append(maxTitleWidths.length)
                .append("与标题列数").append(titleCount)
                .append("不符, in CLayout.GetTitleBarPreferredWidth()").toString();
        int totalStringWidth = 0;
        for (int i = 0; i < titleCount; ++i) {
            final LayoutCell cell = titleCells[i];
            titleWidths[i] = Math.min(cell.getItemWidth(maxTitleWidths[i]), maxTitleWidths[i]);
            totalStringWidth += titleWidths[i];
        }
        return totalStringWidth;
    }

    /**
     * Tells the caller how far below the title the layout sits: 0 when the text title is drawn
     * inside the layout, titleHeight when the image title is drawn at the screen top.
     */
    final int getContentTop() {
        if (titleCells != null && stretchMode == STRETCH_MODE_TEXT) {
            return 0;
        }
        return titleHeight;
    }

    /**
     * Screen space left below the layout once the bottom images are allowed for; it can be
     * negative.
     */
    final int getRemainingHeight() {
        return screenHeight - imageHeight - height;
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }

    /**
     * Only ROW and CELL_CAN_FOCUS react: the index sets the row or the column; other types ignore
     * the call.
     */
    public final void setSelected(int index) {
        switch (layoutType) {
            case LAYOUT_TYPE_ROW:
                new StringBuffer().append("[error]:行ID = ").append(index)
                        .append("越界, in CLayout.SetSelected()").toString();
                selectedRow = index;
                break;

            case LAYOUT_TYPE_CELL_CAN_FOCUS:
                new StringBuffer().append("[error]:列ID = ").append(index)
                        .append("越界, in CLayout.SetSelected()").toString();
                selectedColumn = index;
                break;
            default:
                break;
        }
    }

    /**
     * Sets both indices for CELL_CAN_FOCUS_1COL only; the indices are stored as given.
     */
    public final void setSelected(int row, int column) {
        if (layoutType == LAYOUT_TYPE_CELL_CAN_FOCUS_1COL) {
            new StringBuffer().append("[error]:行ID = ").append(row).append("越界, in CLayout.SetSelected()")
                    .toString();
            new StringBuffer().append("[error]:列ID = ").append(column).append("越界, in CLayout.SetSelected()")
                    .toString();
            selectedRow = row;
            selectedColumn = column;
        }
    }

    public final int getSelectedRow() {
        return selectedRow;
    }

    public final int getSelectedColumn() {
        return selectedColumn;
    }

    public final boolean isSelectionChanged() {
        return selectionChanged;
    }

    /**
     * Returns the layer field of the selected cell, the same value handleInput returns on the fire
     * key.
     */
    public final int getSelectedItemId() {
        return cells[selectedRow][selectedColumn].layer;
    }

    /**
     * Uses the first cell of the row, since all cells in a row share y and height; the y includes
     * the current scroll offset.
     */
    public final int getRowY(int row, int column) {
        return cells[row][0].y + scrollOffset;
    }

    public final int getRowHeight(int row, int column) {
        return cells[row][0].height;
    }

    private boolean isItemSelectable(int row, int column) {
        new StringBuffer().append("[error]:行ID = ").append(row).append("越界, in CLayout.IsItemSelectable()")
                .toString();
        new StringBuffer().append("[error]:列ID = ").append(column)
                .append("越界, in CLayout.IsItemSelectable()").toString();
        // A cell counts as selectable only when its kind is 1.
        if (cells[row][column].kind == 1) {
            return true;
        }
        return false;
    }

    /**
     * Scans forward from the current index for the first selectable cell along a row or a column
     * and returns its index, or the current index when none is found, so the selection stays put
     * at the end. A -1 index is treated as 0, so the scan starts at 1.
     */
    private int findNextItem(int row, int column, boolean rowNotColumn) {
        if (rowNotColumn) {
            if (rowCount == 0) {
                return -1;
            }
            if (row == -1) {
                row = 0;
            }
            for (int i = row + 1; i < rowCount; i++) {
                if (isItemSelectable(i, column)) {
                    return i;
                }
            }
            return row;
        } else {
            if (columnCount == 0) {
                return -1;
            }
            if (column == -1) {
                column = 0;
            }
            for (int i = column + 1; i < columnCount; i++) {
                if (isItemSelectable(row, i)) {
                    return i;
                }
            }
            return column;
        }
    }

    /**
     * Mirror of findNextItem that scans backwards: from row 3 with row 2 unselectable and row 1
     * selectable it returns 1, and from row 0 it returns 0.
     */
    private int findPrevItem(int row, int column, boolean rowNotColumn) {
        if (rowNotColumn) {
            if (rowCount == 0) {
                return -1;
            }
            if (row == -1) {
                row = 0;
            }
            for (int i = row - 1; i >= 0; i--) {
                if (isItemSelectable(i, column)) {
                    return i;
                }
            }
            return row;
        } else {
            if (columnCount == 0) {
                return -1;
            }
            if (column == -1) {
                column = 0;
            }
            for (int i = column - 1; i >= 0; i--) {
                if (isItemSelectable(row, i)) {
                    return i;
                }
            }
            return column;
        }
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** 返回值 >= 0 为选中MenuItem的id, -1/-2/-3 为左/右/中图片被按下, -128 为无动作 */
    public final int handleInput() {
        // Cleared at the start so the flag reports only the move made in this call.
        if (selectionChanged) {
            selectionChanged = false;
        }
        // These three keys are tested before the activeLayout check, so any layout with images
        // answers them.
        if (leftImage != null && GameCanvas.isKeyTapped(131072)) {
            leftImageHandled = false;
            return -1;
        }
        if (rightImage != null && GameCanvas.isKeyTapped(262144)) {
            rightImageHandled = false;
            return -2;
        }
        if (centerImage != null && GameCanvas.isKeyTapped(1)) {
            centerImageHandled = false;
            return -3;
        }
        if (activeLayout != this) return -128;

        switch (layoutType) {
            case LAYOUT_TYPE_ROW:
            case LAYOUT_TYPE_CELL_CAN_FOCUS_1COL:
                if (GameCanvas.isKeyTapped(33024)) {
                    rowNextHandled = false;
                    int newSelection = findNextItem(selectedRow, selectedColumn, true);
                    if (selectedRow != newSelection) {
                        selectedRow = newSelection;
                        selectionChanged = true;
                    }
                    downHeld = true;
                } else {
                    downHeld = false;
                }
                if (GameCanvas.isKeyTapped(16388)) {
                    rowPrevHandled = false;
                    int newSelection = findPrevItem(selectedRow, selectedColumn, true);
                    if (selectedRow != newSelection) {
                        selectedRow = newSelection;
                        selectionChanged = true;
                    }
                    upHeld = true;
                } else {
                    upHeld = false;
                }
                // 让选中行保持在可见范围内
                if (selectedRow - firstVisibleRow >= visibleRowCount) {
                    firstVisibleRow = selectedRow + 1 - visibleRowCount;
                    scrollOffset = 0;
                    for (int i = 0; i < firstVisibleRow; ++i) {
                        scrollOffset -= rowHeights[i];
                    }
                } else if (selectedRow < firstVisibleRow) {
                    firstVisibleRow = selectedRow;
                    scrollOffset = 0;
                    for (int i = 0; i < firstVisibleRow; ++i) {
                        scrollOffset -= rowHeights[i];
                    }
                }
                // For the row types the fire key returns here, before the shared column checks
                // below are reached.
                if (GameCanvas.isKeyTapped(65568)) {
                    fireHandled = false;
                    return cells[selectedRow][selectedColumn].layer;
                }
                break;
            case LAYOUT_TYPE_COLUMN:
                // While down is held the content moves 5 pixels per call, clamped so its bottom
                // stops at the clip bottom: clipHeight 200 and contentExtent 260 allow down to
                // -60, so -58 becomes -60, not -63.
                if (GameCanvas.isKeyHeld(33024)) {
                    if (scrollOffset + contentExtent > clipHeight) {
                        scrollOffset -= 5;
                        if (scrollOffset + contentExtent < clipHeight) {
                            scrollOffset = clipHeight - contentExtent;
                        }
                    }
                    downHeld = true;
                    rowNextHandled = false;
                    // Returning here means the up key is not read in a frame where down is held.
                    return -128;
                }
                downHeld = false;

                if (GameCanvas.isKeyHeld(16388)) {
                    // Scrolling up stops at 0, the unscrolled position.
                    if (scrollOffset < 0) {
                        scrollOffset += 5;
                        if (scrollOffset > 0) {
                            scrollOffset = 0;
                        }
                    }
                    upHeld = true;
                    rowPrevHandled = false;
                    return -128;
                }
                upHeld = false;
                break;
            case LAYOUT_TYPE_CELL_CAN_FOCUS:
                break;
            case LAYOUT_TYPE_CELL_LIST_NO_FOCUS:
                break;
        }

        // Left and right moves scan within the selected row; for CELL_CAN_FOCUS that row is
        // whatever selectedRow holds, since this type never changes it here.
        if (layoutType == LAYOUT_TYPE_CELL_CAN_FOCUS || layoutType == LAYOUT_TYPE_CELL_CAN_FOCUS_1COL) {
            if (GameCanvas.isKeyTapped(8256)) {
                colNextHandled = false;
                int newSelection = findNextItem(selectedRow, selectedColumn, false);
                if (selectedColumn != newSelection) {
                    selectedColumn = newSelection;
                    selectionChanged = true;
                }
            }
            if (GameCanvas.isKeyTapped(4112)) {
                colPrevHandled = false;
                int newSelection = findPrevItem(selectedRow, selectedColumn, false);
                if (selectedColumn != newSelection) {
                    selectedColumn = newSelection;
                    selectionChanged = true;
                }
            }
            if (GameCanvas.isKeyTapped(65568)) {
                fireHandled = false;
                return cells[selectedRow][selectedColumn].layer;
            }
        }
        if (layoutType == LAYOUT_TYPE_CELL_LIST_NO_FOCUS) {
            // 向下键整页下翻
            if (GameCanvas.isKeyTapped(33024)) {
                rowNextHandled = false;
                // Each tap moves the content up by one full clip height, kept within
                // [clipHeight − contentExtent, 0] as in the column layout.
                if (scrollOffset + contentExtent > clipHeight) {
                    scrollOffset -= clipHeight;
                    if (scrollOffset + contentExtent < clipHeight) {
                        scrollOffset = clipHeight - contentExtent;
                    }
                }
            }
        }

        return -128;
    }

    /**
     * Draws the background, the title, the visible cells, the buttons and the images in that
     * order; the offsets passed in become the layout's screen position for this frame.
     */
    public final void paint(Graphics g, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (backgroundColor >= 0) {
            // The clip is set before filling so the fill stays inside the layout box.
            g.setClip(this.offsetX, this.offsetY, width, height);
            g.setColor(backgroundColor);
            g.fillRect(this.offsetX, this.offsetY, width, height);
        }

        // paint title
        if (titleCells != null) {
            for (int i = 0; i < titleCount; ++i) {
                if (stretchMode == STRETCH_MODE_TEXT) {
                    titleCells[i].paint(g, offsetX, offsetY, false);
                } else if (stretchMode == STRETCH_MODE_IMAGE) {
                    // The image title is clipped and drawn at its own coordinates without the
                    // layout offset, since layoutCells centered it on the screen.
                    g.setClip(titleCells[i].x, titleCells[i].y, titleCells[i].width, titleCells[i].height);
                    titleCells[i].paint(g, 0, 0, false);
                }
            }
        }
        // The title can still be drawn after release has dropped the grid.
        if (cells == null) return;

        // These two types clip once to the content band; the focus types clip per cell further
        // down instead.
        if (layoutType == LAYOUT_TYPE_COLUMN || layoutType == LAYOUT_TYPE_CELL_LIST_NO_FOCUS) {
            g.setClip(offsetX, offsetY + clipY, clipWidth, clipHeight);
        }
        // paint items
        boolean itemHighlighted = false;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if (null == cells[i][j]) {
                    continue;
                }
                // COLUMN and CELL_LIST_NO_FOCUS never set the flag, so their cells are always
                // drawn unhighlighted; CELL_CAN_FOCUS highlights every cell of the selected
                // column.
                switch (layoutType) {
                    case LAYOUT_TYPE_ROW:
                        itemHighlighted = (i == selectedRow);
                        break;
                    case LAYOUT_TYPE_COLUMN:
                        break;
                    case LAYOUT_TYPE_CELL_CAN_FOCUS:
                        itemHighlighted = (j == selectedColumn);
                        break;
                    case LAYOUT_TYPE_CELL_CAN_FOCUS_1COL:
                        itemHighlighted = ((i == selectedRow) && (j == selectedColumn));
                        break;
                }
                int y;
                // Cells are drawn only when their scrolled box overlaps the clip band and the
                // width of the layout, tested in layout coordinates before the screen offsets are
                // added.
                if ((y = cells[i][j].y + scrollOffset) < clipY + clipHeight
                        && y + cells[i][j].height > clipY
                        && cells[i][j].x < clipWidth
                        && cells[i][j].x + cells[i][j].width > 0) {
                    if (layoutType == LAYOUT_TYPE_CELL_CAN_FOCUS
                            || layoutType == LAYOUT_TYPE_CELL_CAN_FOCUS_1COL
                            || layoutType == LAYOUT_TYPE_ROW) {
                        g.setClip(offsetX + cells[i][j].x,
                                  offsetY + scrollOffset + cells[i][j].y,
                                  cells[i][j].width, cells[i][j].height);
                    }
                    cells[i][j].paint(g, offsetX, offsetY + scrollOffset, itemHighlighted);
                }
            }
        }
        boolean buttonDownActive = centered;
        boolean buttonUpActive = centered;
        // Opens the clip to the whole screen so the buttons and outside images, drawn outside the
        // content band, are not cut off.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (hasButtons) {
            int img = 0;
            // The pressed image is used only while the key is held and index 1 holds an image.
            if (upHeld && upImages[1] != null) {
                img = 1;
            }
            GraphicsUtil.drawImage(g, upImages[img], 0, offsetX + buttonX, offsetY + buttonY, Graphics.TOP | Graphics.LEFT);
            img = 0;
            if (downHeld && downImages[1] != null) {
                img = 1;
            }
            GraphicsUtil.drawImage(g, downImages[img], 0, offsetX + buttonX, offsetY + buttonDownY, Graphics.TOP | Graphics.LEFT);
        }
        if (leftImage != null) {
            // Inside images are anchored to the bottom of the layout box; outside ones to the
            // bottom corners or center of the screen.
            if (imagesInside) {
                g.drawImage(leftImage, offsetX, offsetY + height, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawImage(leftImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        if (rightImage != null) {
            if (imagesInside) {
                g.drawImage(rightImage, offsetX + width, offsetY + height, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(rightImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        if (centerImage != null) {
            if (imagesInside) {
                g.drawImage(centerImage, offsetX + width / 2, offsetY + height, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawImage(centerImage, screenWidth / 2, screenHeight,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }
}
