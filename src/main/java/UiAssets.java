/*
 * Loads UI images once, when getInstance first runs, and offers static helpers for a 240x320
 * screen: screen-edge buttons, tiled frames, numbers built from glyph images, a mirrored load
 * panel and fire bar, plus time and percent text. Every helper reads the static images, so
 * getInstance must run first. drawLoadPanel is the only helper that checks for a missing image
 * before drawing.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiAssets {
   public static Image confirmImage;
   public static Image cancelImage;
   public static Image sysButtonImage;
   private static Image configButtonImage;
   public static Image yesImage;
   public static Image noImage;
   public static Image yesAltImage;
   public static Image noAltImage;
   public static Image confirmTextImage;
   public static Image quitImage;
   /**
    * Indexed [style][position], with positions running clockwise from upper-left: 0 upper-left, 1
    * top, 2 upper-right, 3 right, 4 lower-right, 5 bottom, 6 lower-left, 7 left.
    */
   private static Image[][] edgeImages;
   private static Image[][] digitImages;
   public static Image[] arrowUpImages = null;
   public static Image[] arrowDownImages = null;
   public static Image loadPanelImage = null;
   public static int loadPanelHeight = 0;
   public static Image fireBarImage = null;
   private static UiAssets instance = null;
   private static Image currentImage;

   public static UiAssets getInstance() {
      if (instance == null) {
         instance = new UiAssets();
      }

      return instance;
   }

   private UiAssets() {
      loadImages();
   }

   private static void loadImages() {
      confirmImage = ImageLoader.loadImage("confirm");
      cancelImage = ImageLoader.loadImage("cancel");
      sysButtonImage = ImageLoader.loadImage("btn_sys");
      configButtonImage = ImageLoader.loadImage("btn_config");
      yesImage = ImageLoader.loadImage("g_yes", 0);
      noImage = ImageLoader.loadImage("g_no", 0);
      yesAltImage = ImageLoader.loadImage("g_yes2", 0);
      noAltImage = ImageLoader.loadImage("g_no2", 0);
      confirmTextImage = ImageLoader.loadImage("g_confirm", 0);

      quitImage = ImageLoader.loadImage("g_quit", 0);
      edgeImages = new Image[2][8];
      edgeImages[0][1] = ImageLoader.loadImage("edge_u");
      edgeImages[0][5] = ImageLoader.loadImage("edge_d");
      edgeImages[0][7] = ImageLoader.loadImage("edge_l");
      edgeImages[0][3] = ImageLoader.loadImage("edge_r");
      edgeImages[0][0] = ImageLoader.loadImage("edge_ul");
      edgeImages[0][2] = ImageLoader.loadImage("edge_ur");
      edgeImages[0][6] = ImageLoader.loadImage("edge_dl");
      edgeImages[0][4] = ImageLoader.loadImage("edge_dr");
      ImageLoader.loadImage("edge_fill");
      edgeImages[1][1] = ImageLoader.loadImage("edge_u_1");
      edgeImages[1][5] = ImageLoader.loadImage("edge_d_1");
      edgeImages[1][7] = ImageLoader.loadImage("edge_l_1");
      edgeImages[1][3] = ImageLoader.loadImage("edge_r_1");
      edgeImages[1][0] = ImageLoader.loadImage("edge_ul_1");
      edgeImages[1][2] = ImageLoader.loadImage("edge_ur_1");
      edgeImages[1][6] = ImageLoader.loadImage("edge_dl_1");
      edgeImages[1][4] = ImageLoader.loadImage("edge_dr_1");
      arrowUpImages = new Image[2];
      arrowUpImages[0] = ImageLoader.loadImage("arrow_u");
      arrowUpImages[1] = ImageLoader.loadImage("arrow_u_p");
      arrowDownImages = new Image[2];
      arrowDownImages[0] = ImageLoader.loadImage("arrow_d");
      arrowDownImages[1] = ImageLoader.loadImage("arrow_d_p");
      // Two glyph sets of fourteen images each, digits 0-9 then '/', '+', '-' and '!', named
      // "s_<set>_<glyph>". For example, set 1 glyph 7 is "s_1_7".
      digitImages = new Image[2][14];

      for(int i = 0; i < digitImages.length; ++i) {
         for(int j = 0; j < digitImages[i].length; ++j) {
            digitImages[i][j] = ImageLoader.loadImage("s_" + i + "_" + j);
         }
      }

      loadPanelImage = ImageLoader.loadImage("load_panel");
      loadPanelHeight = loadPanelImage.getHeight();
      fireBarImage = ImageLoader.loadImage("fire_bar");
   }

   /**
    * instance stays set, so a later getInstance does not reload these images. The arrow arrays are
    * emptied but kept, while edgeImages and digitImages become null.
    */
   public static void unloadImages() {
      confirmImage = null;
      cancelImage = null;
      sysButtonImage = null;
      configButtonImage = null;
      yesImage = null;
      noImage = null;
      yesAltImage = null;
      noAltImage = null;
      confirmTextImage = null;
      quitImage = null;
      currentImage = null;

      for(int i = 0; i < edgeImages.length; ++i) {
         GraphicsUtil.clearImages(edgeImages[i]);
      }

      edgeImages = null;
      GraphicsUtil.clearImages(arrowUpImages);
      GraphicsUtil.clearImages(arrowDownImages);

      for(int i = 0; i < 2; ++i) {
         GraphicsUtil.clearImages(digitImages[i]);
      }

      digitImages = null;
      loadPanelImage = null;
      fireBarImage = null;
   }

   public static int getConfirmHeight() {
      return confirmImage.getHeight();
   }

   /**
    * A buttonType outside 0-9 leaves currentImage as set by the previous call. When top is true,
    * the image's bottom-left corner sits at (2, 318). Otherwise its bottom-right corner sits at
    * (238, 318).
    */
   public static void drawButton(Graphics g, byte buttonType, boolean top) {
      switch(buttonType) {
      case 0:
         currentImage = confirmImage;
         break;
      case 1:
         currentImage = cancelImage;
         break;
      case 2:
         currentImage = sysButtonImage;
         break;
      case 3:
         currentImage = configButtonImage;
         break;
      case 4:
         currentImage = yesImage;
         break;
      case 5:
         currentImage = noImage;
         break;
      case 6:
         currentImage = yesAltImage;
         break;
      case 7:
         currentImage = noAltImage;
         break;
      case 8:
         currentImage = confirmTextImage;
         break;
      case 9:
         currentImage = quitImage;
      }

      if (top) {
         GraphicsUtil.drawImage(g, currentImage, 0, 2, 318, 36);
      } else {
         GraphicsUtil.drawImage(g, currentImage, 0, 238, 318, 40);
      }

   }

   // Draws a string of digits and the symbols '/', '+', '-', '!' using glyph images.
   public static void drawNumber(Graphics g, int x, int y, int width, int height, String digits, int imageIndex) {
      Image[] imgs = digitImages[imageIndex];
      int ax = 1;
      // The anchor is fixed at 20, TOP|LEFT, so the switches below set drawX = x and drawY = y.
      // The other cases show how HCENTER, RIGHT, VCENTER and BOTTOM would place the string. The
      // width and height parameters are not read.
      int anchor = 20;
      int digitWidth = imgs[0].getWidth();
      int totalLen = digits.length();
      // Glyphs are spaced 1 pixel apart. For example, with 8-pixel glyphs, "12/3" is 8 * 4 + 3 =
      // 35 pixels wide.
      int totalWidth = digitWidth * totalLen + ax * (totalLen - 1);
      int drawX = 0;
      int drawY = 0;
      switch(anchor & 13) {
      case 1:
         drawX = (x << 1) - totalWidth >> 1;
         break;
      case 4:
         drawX = x;
         break;
      case 8:
         drawX = x - totalWidth;
      }

      switch(anchor & 50) {
      case 2:
         drawY = y - (imgs[0].getHeight() >> 1);
         break;
      case 16:
         drawY = y;
         break;
      case 32:
         drawY = y - imgs[0].getHeight();
      }

      int nx = drawX;
      int imgIdx = 0;
      GraphicsUtil.setClip(g, 0, 0, 240, 320);
      int i = 0;

      for(int len = totalLen; i < len; ++i) {
         // anchor is reused here to hold the character code. A character outside the set keeps the
         // previous imgIdx, so a leading unknown character draws the '0' glyph.
         if ((anchor = digits.charAt(i)) >= 48 && anchor <= 57) {
            imgIdx = anchor - 48;
         } else if (anchor == 47) {
            imgIdx = 10;
         } else if (anchor == 43) {
            imgIdx = 11;
         } else if (anchor == 45) {
            imgIdx = 12;
         } else if (anchor == 33) {
            imgIdx = 13;
         }

         GraphicsUtil.drawImage(g, imgs[imgIdx], 0, nx, drawY, 20);
         nx += digitWidth + ax;
      }

   }

   /**
    * Multiplies value by MathUtil.cos of direction modulo 8 times 45 degrees, then shifts right by
    * 8. For example, direction 10 gives 2, which is 90 degrees.
    */
   public static int scaleBySine(int value, int direction) {
      return value * MathUtil.cos(direction % 8 * 45) >> 8;
   }

   /**
    * The edge strips lie outside the w by h box, and the interior is not filled. Each strip is
    * clipped to its own band and tiled to w + tile size, so a partly visible last tile still
    * covers the band. When outside is true, each corner's outer edge meets the outer corner of the
    * strips. Otherwise each corner image touches the box corner from outside.
    */
   public static void drawFrame(Graphics g, int x, int y, int w, int h, int style, boolean outside) {
      int topW = edgeImages[style][1].getWidth();
      int topH = edgeImages[style][1].getHeight();
      g.setClip(x, y - topH, w, topH);
      for(int i = 0; i < w + topW; i += topW) {
         g.drawImage(edgeImages[style][1], x + i, y, 36);
      }

      int rightW = edgeImages[style][3].getWidth();
      int rightH = edgeImages[style][3].getHeight();
      g.setClip(x + w, y, rightW, h);
      for(int i = 0; i < h + rightH; i += rightH) {
         g.drawImage(edgeImages[style][3], x + w, y + i, 20);
      }

      int bottomW = edgeImages[style][5].getWidth();
      int bottomH = edgeImages[style][5].getHeight();
      g.setClip(x, y + h, w, bottomH);
      for(int i = 0; i < w + bottomW; i += bottomW) {
         g.drawImage(edgeImages[style][5], x + i, y + h, 20);
      }

      int leftW = edgeImages[style][7].getWidth();
      int leftH = edgeImages[style][7].getHeight();
      g.setClip(x - leftW, y, leftW, h);
      for(int i = 0; i < h + leftH; i += leftH) {
         g.drawImage(edgeImages[style][7], x, y + i, 24);
      }

      g.setClip(0, 0, 240, 320);
      if (outside) {
         g.drawImage(edgeImages[style][0], x - leftW, y - topH, 20);
         g.drawImage(edgeImages[style][2], x + w + rightW, y - topH, 24);
         g.drawImage(edgeImages[style][4], x + w + rightW, y + h + bottomH, 40);
         g.drawImage(edgeImages[style][6], x - leftW, y + h + bottomH, 36);
      } else {
         g.drawImage(edgeImages[style][0], x, y, 40);
         g.drawImage(edgeImages[style][2], x + w, y, 36);
         g.drawImage(edgeImages[style][4], x + w, y + h, 20);
         g.drawImage(edgeImages[style][6], x, y + h, 24);
      }

   }

   /**
    * The combined height of the top and bottom strips, which ConfirmDialog subtracts when capping
    * its height.
    */
   public static int getFrameHeight(int type) {
      return edgeImages[type][1].getHeight() + edgeImages[type][5].getHeight();
   }

   public static int getFrameWidth(int type) {
      return edgeImages[type][7].getWidth() + edgeImages[type][3].getWidth();
   }

   /**
    * Two copies meet at x=120: one anchored TOP|RIGHT, the other flipped with FLIP_HORIZONTAL
    * and anchored TOP|LEFT. The null check allows calling this after unloadImages.
    */
   public static void drawLoadPanel(Graphics g, boolean flag) {
      if (loadPanelImage != null) {
         GraphicsUtil.drawImage(g, loadPanelImage, 0, 120, 0, 24);
         GraphicsUtil.drawImage(g, loadPanelImage, DirectGraphics.FLIP_HORIZONTAL, 120, 0, 20);
      }
   }

   /**
    * Like the load panel but along the bottom edge: a BOTTOM|RIGHT copy and a flipped BOTTOM|LEFT
    * copy meet at x = 120.
    */
   public static void drawFireBar(Graphics g, boolean flag) {
      GraphicsUtil.drawImage(g, fireBarImage, 0, 120, 320, 40);
      GraphicsUtil.drawImage(g, fireBarImage, DirectGraphics.FLIP_HORIZONTAL, 120, 320, 36);
   }

   // Returns an opaque copy with every color channel halved; the original on failure.
   public static Image tintImage(Image img, int alpha, int tint) {
      int w = img.getWidth();
      int h = img.getHeight();

      try {
         int[] rgb = new int[w * h];
         img.getRGB(rgb, 0, w, 0, 0, w, h);
         int i = 0;

         for(int len = rgb.length; i < len; ++i) {
            // Each channel is scaled by 128 / 255 with integer division. For example, 255 becomes
            // 127 and 200 becomes 100. Alpha is forced to 255. The alpha and tint parameters are
            // not read.
            rgb[i] = 255 << 24 | ((((rgb[i] & 16711680) >> 16) * 128 / 255 << 16) | (((rgb[i] & '\uff00') >> 8) * 128 / 255 << 8) | (rgb[i] & 255) * 128 / 255);
         }

         return Image.createRGBImage(rgb, w, h, true);
      } catch (Error e) {
         return img;
      } catch (Exception ex) {
         return img;
      } catch (Throwable t) {
         throw t;
      }
   }

   /**
    * Formats as hh:mm:ss, with each field zero-padded to two digits. Hours do not wrap at 24 and
    * can run past two digits. For example, 3725000 ms gives 3725 s, which is "01:02:05".
    */
   public static String formatTime(long millis) {
      String s = "";
      long seconds = millis / 1000L;
      long hours = seconds / 3600L;
      seconds %= 3600L;
      if (hours >= 10L) {
         s = s + hours;
      } else {
         s = s + "0";
         s = s + hours;
      }

      s = s + ":";
      long minutes = seconds / 60L;
      seconds %= 60L;
      if (minutes >= 10L) {
         s = s + minutes;
      } else {
         s = s + "0";
         s = s + minutes;
      }

      s = s + ":";
      if (seconds >= 10L) {
         s = s + seconds;
      } else {
         s = s + "0";
         s = s + seconds;
      }

      return s;
   }

   public static String formatPercent(int value, int max, int reserved) {
      int percent = MathUtil.scale100(MathUtil.fixedDivide(value, max), 25600);
      // The low 8 bits are printed as a decimal number and the higher bits as the whole part. The
      // fraction text is cut to two characters or padded with '0'. For example, whole 12 with low
      // byte 7 gives "12.70%", and low byte 135 gives "12.13%". reserved is not read.
      String fraction = "" + (percent & 255);
      String whole = (percent >> 8) + ".";
      int len = fraction.length();
      String result;
      if (len < 2) {
         result = whole + fraction;

         for(int i = 0; i < 2 - len; ++i) {
            result = result + '0';
         }
      } else {
         result = whole + fraction.substring(0, 2);
      }

      return result + "%";
   }
}
