/*
 * Wraps a CLayout as a modal message box. A constructor builds and sizes the layout, update passes
 * input to it and fires the stored callbacks, render centres it inside a frame on a 240x320
 * screen, and release frees it. The layout is the only state used, so update and render must not
 * be called after release.
 */
import javax.microedition.lcdui.Graphics;

public final class ConfirmDialog {
   private CLayout menu = null;
   private int[] colors = null;
   private boolean finished = false;
   private Action listener = null;
   private Action cancelListener = null;

   /**
    * Builds a one-cell message box. The title bar is added only when titleIndex is zero or more.
    * The height is capped at 320 minus the confirm button image and the frame style 1 borders. No
    * cancel callback is stored, so a -2 result fires nothing.
    */
   public ConfirmDialog(int titleIndex, int messageIndex, boolean firstFlag, boolean secondFlag, Action callback) {
      PixelText.setPixelMode(false);
      finished = false;
      colors = new int[]{1315599, 5393989, 9408399};
      menu = new CLayout();
      menu.initialize(1, 1, (byte)1);
      menu.setTextCell((byte)0, 0, 0, PixelText.getString(messageIndex), 10, 10, colors, null, 3, 0);
      if (titleIndex >= 0) {
         menu.initTitleBar(1, (byte)1);
         menu.setTitle(0, PixelText.getString(titleIndex), 10, 0, 7803136, 13378065, 3);
      }

      menu.setBackgroundColor(1315599);
      menu.computePreferredWidth(new int[]{160}, new int[]{160},
              320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(1));
      listener = callback;
      cancelListener = null;
   }

   /**
    * Builds a layout that shows the confirm and cancel button images, with option 0 selected.
    * update fires okListener or onCancel from it.
    */
   public ConfirmDialog(int messageIndex, boolean flag, Action okListener, Action onCancel) {
      PixelText.setPixelMode(false);
      finished = false;
      colors = new int[]{1315599, 5393989, 9408399};
      menu = new CLayout();
      menu.initialize(1, 1, (byte)2);
      menu.setTextCell((byte)1, 0, 0, PixelText.getString(messageIndex), 4, 4, colors, null, 3, 0);
      menu.setImages(UiAssets.confirmImage, UiAssets.cancelImage, null, true);
      menu.setBackgroundColor(1315599);
      menu.computePreferredWidth(new int[]{160}, null, 320 - UiAssets.getConfirmHeight() - UiAssets.getFrameHeight(1));
      menu.setSelected(0);
      listener = okListener;
      cancelListener = onCancel;
   }

   /**
    * listener runs for any result of zero or more and again for -1, and cancelListener runs for
    * -2. The raw result is returned so the caller can decide whether to close. For example, a
    * result of 0 fires listener once.
    */
   public final int update() {
      int result;
      if ((result = menu.handleInput()) >= 0 && listener != null) {
         listener.run();
      }

      switch(result) {
      case -2:
         if (cancelListener != null) {
            cancelListener.run();
         }
         break;
      case -1:
         if (listener != null) {
            listener.run();
         }
         break;
      default:
         break;
      }

      return result;
   }

   public final void render(Graphics g) {
      PixelText.setPixelMode(finished);
      int w = menu.getWidth();
      int h = menu.getHeight();
      // Centres the box in the area above the confirm button strip. For example, with w = 160, x =
      // (240 - 160) / 2 = 40.
      int x = (240 - w) / 2;
      int y = (320 - UiAssets.getConfirmHeight() - h) / 2;
      UiAssets.drawFrame(g, x, y, w, h, 1, false);
      menu.paint(g, x, y);
   }

   public final void release() {
      if (menu != null) {
         menu.release();
         menu = null;
      }

      colors = null;
   }
}
