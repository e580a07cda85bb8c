/*
 * Lays out and paints one cell of a menu layout, either a wrapped text block or an image, over an
 * optional solid or gradient background. Measuring comes first: getItemWidth wraps the text and
 * records the content width, getItemHeight records the content height, and each returns that size
 * plus the origin offset. Once the owner has set x, y, width and height, updateBounds derives the
 * content start and the spare room, which paint combines with the align bits to place the content
 * inside the filled box.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LayoutCell {
   public byte kind = (byte)0;
   /**
    * 0 for a text cell, 1 for an image cell, chosen by which constructor runs.
    */
   private byte itemType = (byte)0;
   public int x = 0;
   public int y = 0;
   public int width = 0;
   public int height = 0;
   private int originX = 0;
   private int originY = 0;
   private int centerX = 0;
   private int centerY = 0;
   private int extraWidth = 0;
   private int extraHeight = 0;
   private int calcWidth = 0;
   private int calcHeight = 0;
   private int align = 0;
   /**
    * Index 0 is the normal fill colour and index 1 the highlighted one, a negative index 1 meaning
    * reuse index 0; alternateColors holds the gradient's bottom colours in the same order.
    */
   public int[] colors = null;
   private int[] alternateColors = null;
   private RichTextBox text = null;
   private Image[] images = null;
   private boolean focused = false;
   public int layer = 0;
   private int lineHeight = PixelText.lineHeight + 2;
   private Image[] alternateImages = null;
   private int marginLeft = 0;
   private int marginTop = 0;
   
   public LayoutCell(byte kind, String content, int originX, int originY, int[] colors, int[] alternateColors, int align, int layer) {
      this.text = new RichTextBox(content);
      this.kind = kind;
      this.itemType = 0;
      this.originX = originX;
      this.originY = originY;
      this.colors = colors;
      this.alternateColors = alternateColors;
      this.align = align;
      this.layer = layer;
   }
   
   public LayoutCell(byte kind, Image[] images, int originX, int originY, int[] colors, int[] alternateColors, int align, int layer) {
      this.kind = kind;
      this.itemType = (byte)1;
      this.images = images;
      this.originX = originX;
      this.originY = originY;
      this.colors = colors;
      this.alternateColors = alternateColors;
      this.align = align;
      this.layer = layer;
   }
   
   public final void dispose() {
      this.colors = null;
      this.alternateColors = null;
      if(this.text != null) {
         this.text.clear();
         this.text = null;
      }
      
      this.images = null;
      this.alternateImages = null;
   }
   
   /**
    * An image cell whose first image is missing returns 0, so it adds no height.
    */
   public final int getItemHeight() {
      switch(this.itemType) {
      case 0:
         this.lineHeight = PixelText.lineHeight + 2;
         this.calcHeight = this.text.heightOf(this.lineHeight);
         return this.originY + this.calcHeight;
      case 1:
         if(this.images != null && this.images[0] != null) {
            this.calcHeight = this.images[0].getHeight();
            return this.originY + this.calcHeight;
         }

         return 0;
      default:
      }

      (new StringBuffer()).append("[error]:非法元素类型").append(this.itemType).append(", int CItem.CalHeight()").toString();
      return 0;
   }
   
   /**
    * Wraps the text to the width left after originX; setText later rewraps new text to the
    * calcWidth found here.
    */
   public final int getItemWidth(int maxWidth) {
      switch(this.itemType) {
      case 0:
         this.text.wrap(maxWidth - this.originX);
         this.calcWidth = this.text.maxLineWidth();
         return this.originX + this.calcWidth;
      case 1:
         if(this.images != null && this.images[0] != null) {
            this.calcWidth = this.images[0].getWidth();
            return this.originX + this.calcWidth;
         }

         return 0;
      default:
      }

      (new StringBuffer()).append("[error]:非法元素类型").append(this.itemType).append(", int CItem.CalWidth()").toString();
      return 0;
   }
   
   /**
    * Content starts half the origin offset in from the cell's corner, and the extra sizes are the
    * room left after the origins. For example x 10, originX 8 and width 60 give centerX 14 and
    * extraWidth 52.
    */
   public final void updateBounds() {
      this.centerX = this.x + (this.originX >> 1);
      this.centerY = this.y + (this.originY >> 1);
      this.extraWidth = this.width - this.originX;
      this.extraHeight = this.height - this.originY;
   }
   
   public final void setText(String content) {
      if(this.text != null) {
         this.text.clear();
         this.text = null;
      }
      
      this.text = new RichTextBox(content);
      this.text.wrap(this.calcWidth);
   }
   
   public final void paint(Graphics g, int offsetX, int offsetY, boolean highlighted) {
      int drawX = offsetX + this.x;
      int drawY = offsetY + this.y;
      if(this.colors != null) {
         int topColor;
         int bottomColor;
         if(highlighted) {
            topColor = this.colors[1] < 0?this.colors[0]:this.colors[1];
            if(this.alternateColors != null) {
               // A negative alternateColors[1] makes the highlighted bottom colour the same as the
               // highlighted top colour.
               bottomColor = this.alternateColors[1] < 0?(this.colors[1] < 0?this.colors[0]:this.colors[1]):this.alternateColors[1];
            } else {
               bottomColor = topColor;
            }
         } else {
            topColor = this.colors[0];
            if(this.alternateColors != null) {
               bottomColor = this.alternateColors[0];
            } else {
               bottomColor = topColor;
            }
         }
         
         int fillWidth = this.width;
         int fillHeight = this.height;
         int step = 2;
         // A one-row item has no gradient to spread, so it takes the top colour.
         if(topColor != bottomColor && fillHeight > 1) {
            // Vertical gradient drawn in bands of two rows.
            int red = topColor >> 16 & 255;
            int green = topColor >> 8 & 255;
            int blue = topColor & 255;
            int redDelta = (bottomColor >> 16 & 255) - red;
            int greenDelta = (bottomColor >> 8 & 255) - green;
            int blueDelta = (bottomColor & 255) - blue;
            
            // Each band takes the colour interpolated at its first row, and the last band shrinks
            // to fit. For example height 5 from blue 0 to 255 draws rows 0, 2 and 4 with blue 0,
            // 127 and 255, the last band one row tall.
            for(int row = 0; row < fillHeight; row += step) {
               if(row + step > fillHeight) {
                  step = fillHeight - row;
               }
               
               g.setColor(red + row * redDelta / (fillHeight - 1), green + row * greenDelta / (fillHeight - 1), blue + row * blueDelta / (fillHeight - 1));
               g.fillRect(drawX, drawY + row, fillWidth, step);
            }
         } else {
            g.setColor(topColor);
            g.fillRect(drawX, drawY, fillWidth, fillHeight);
         }
      }
      
      int contentX;
      // Bits 8 and 1 match Graphics.RIGHT and Graphics.HCENTER, right taking priority. Centred
      // with centerX 14, extraWidth 52 and calcWidth 20 gives 14 + 16 = 30 past offsetX.
      if((this.align & 8) != 0) {
         contentX = offsetX + this.centerX + this.extraWidth - this.calcWidth;
      } else if((this.align & 1) != 0) {
         contentX = offsetX + this.centerX + (this.extraWidth - this.calcWidth >> 1);
      } else {
         contentX = offsetX + this.centerX;
      }
      
      int contentY;
      // Bits 32 and 2 match Graphics.BOTTOM and Graphics.VCENTER, using calcHeight from the last
      // getItemHeight call.
      if((this.align & 32) != 0) {
         contentY = offsetY + this.centerY + this.extraHeight - this.calcHeight;
      } else if((this.align & 2) != 0) {
         contentY = offsetY + this.centerY + (this.extraHeight - this.calcHeight >> 1);
      } else {
         contentY = offsetY + this.centerY;
      }
      
      switch(this.itemType) {
      case 0:
         this.text.draw(g, contentX, contentY, this.lineHeight);
         return;
      case 1: {
         if(this.images == null) {
            return;
         }
         if(this.images[0] == null) {
            return;
         }
         Image image;
         // A highlighted image cell shows images[1] when it is present, otherwise images[0].
         if(highlighted) {
            image = this.images[1] == null?this.images[0]:this.images[1];
         } else {
            image = this.images[0];
         }
         
         // Anchor 20 equals Graphics.TOP | Graphics.LEFT, placing the image's top-left corner on
         // the computed point.
         GraphicsUtil.drawImage(g, image, 0, contentX, contentY, 20);
         break;
      }
      default:
         break;
      }

   }
}
