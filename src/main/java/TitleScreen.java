/*
 * Runs the title scene: it shows the title with a one-cell sound prompt, records whether the
 * player answered yes, plays a short button animation and then starts loading scene 7. update
 * moves subState from 0 to 4 on frame-count intervals and the prompt's input, and paint draws the
 * matching picture for each subState. The answer reaches SoundPlayer.resumePending when the scene
 * unloads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen implements Scene {
   /**
    * Set to 2 once load finishes; update and paint act only in that state, and a second load first
    * frees the previous images and menu.
    */
   private byte state = 0;
   private Image[] images = null;
   /**
    * 0 shows the title, 1 the sound prompt, 2 to 4 the button animation; leaving the prompt and
    * steps 2 and 3 each reset GameCanvas.frameCount.
    */
   private byte subState = 0;
   private CLayout menu = null;
   private int menuHeight = 0;
   private boolean selected = false;
   
   public final void load() {
      this.selected = false;
      switch (this.state) {
      case 2:
         GraphicsUtil.clearImages(this.images);
         if (this.menu != null) {
            this.menu.release();
            this.menu = null;
         }
         break;
      default:
         break;
      }
      this.images = new Image[11];
      this.images[0] = ImageLoader.loadImage("g_title", 0);
      this.images[1] = ImageLoader.loadImage("g_sound", 0);
      this.images[2] = ImageLoader.loadImage("g_bg", 0);
      this.images[3] = ImageLoader.loadImage("g_thumb", 0);
      this.images[4] = ImageLoader.loadImage("g_mobile", 0);
      this.images[5] = ImageLoader.loadImage("g_game", 0);
      this.images[6] = ImageLoader.loadImage("g_roll_0", 0);
      this.images[7] = ImageLoader.loadImage("g_roll_1", 0);
      this.images[8] = ImageLoader.loadImage("g_roll_2", 0);
      this.images[9] = ImageLoader.loadImage("g_cp", 0);
      this.images[10] = ImageLoader.loadImage("g_sp", 0);
      this.subState = 0;
      GameCanvas.frameCount = 0L;
      this.menu = new CLayout();
      this.menu.initialize(1, 1, (byte)0);
      // A single image cell holding the sound picture; menuHeight is read after the layout is
      // sized so the title can be centred in the space above it.
      this.menu.setImageCell((byte)0, 0, 0, new Image[]{this.images[1], null, null}, 16, 26, null, null, 3, -128);
      this.menu.setImages(UiAssets.yesImage, UiAssets.noImage, null, false);
      this.menu.setFullScreen(false);
      this.menu.computePreferredWidth(new int[]{240}, null, 320);
      this.menu.setSelected(0);
      this.menuHeight = this.menu.getHeight();
      SoundPlayer.load();
      this.state = 2;
   }
   
   public final void unload() {
      // Passes on whether the prompt was answered yes.
      SoundPlayer.resumePending = this.selected;
      GraphicsUtil.clearImages(this.images);
      if(this.menu != null) {
         this.menu.release();
         this.menu = null;
      }

   }
   
   public final void pause() {}
   
   public final void resume() {}
   
   public final void restore() {}
   
   public final void update() {
      switch(this.state) {
      case 2:
         switch(this.subState) {
         case 0:
            // Waits for a frame count that is a multiple of 28 before showing the prompt.
            if(GameCanvas.frameCount % 28L == 0L) {
               ++this.subState;
               return;
            }
            break;
         case 1: {
            int choice = this.menu.handleInput();
            // Tapping key 65568 or the left soft key (-1) counts as a yes, the right soft key (-2)
            // as a no. With no key handleInput gives -128 and the prompt keeps waiting.
            if(!GameCanvas.isKeyTapped(65568) && choice != -1) {
               if(choice == -2) {
                  this.selected = false;
                  ++this.subState;
                  GameCanvas.frameCount = 0L;
                  return;
               }
               break;
            }

            this.selected = true;
            ++this.subState;
            GameCanvas.frameCount = 0L;
            return;
         }
         case 2:
            if(GameCanvas.frameCount % 28L == 0L) {
               ++this.subState;
               GameCanvas.frameCount = 0L;
               return;
            }
            break;
         case 3:
            if(GameCanvas.frameCount % 14L == 0L) {
               ++this.subState;
               GameCanvas.frameCount = 0L;
               return;
            }
            break;
         case 4:
            if(GameCanvas.frameCount % 28L == 0L) {
               // subState stays at 4, so beginLoad is called at each multiple of 28 while this
               // scene still updates.
               GameCanvas.beginLoad((byte)7, false);
            }
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }
   }
   
   public final void paint(Graphics g) {
      switch(this.state) {
      case 2:
         g.setClip(0, 0, 240, 320);
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         switch(this.subState) {
         case 0:
            // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER; with menuHeight 40 the title centre
            // sits at (120, 140).
            GraphicsUtil.drawImage(g, this.images[0], 0, 120, (320 - this.menuHeight >> 1), 3);
            return;
         case 1: {
            GraphicsUtil.drawImage(g, this.images[0], 0, 120, (320 - this.menuHeight >> 1), 3);
            // Two one-pixel lines in different colours mark the top of the strip holding the yes
            // and no images.
            int lineY = 320 - UiAssets.yesImage.getHeight() - 1;
            g.setColor(362688);
            g.drawLine(0, lineY, 240, lineY);
            --lineY;
            g.setColor(12176844);
            g.drawLine(0, lineY, 240, lineY);
            int menuX = (240 - this.menu.getWidth() >> 1);
            int menuY = this.menu.getRemainingHeight();
            this.menu.paint(g, menuX, menuY);
            return;
         }
         case 2:
            this.drawButtons(g, this.images[3], this.images[4], this.images[5]);
            return;
         case 3: {
            // Cycles the three roll frames across the button positions.
            int frame;
            // For example frameCount 4 gives frames 1, 2 and 0 for the three buttons.
            int first = frame = (int)(GameCanvas.frameCount % 3L);
            ++frame;
            int second = frame % 3;
            ++frame;
            int third = frame % 3;
            this.drawButtons(g, this.images[first + 6], this.images[second + 6], this.images[third + 6]);
            return;
         }
         case 4:
            this.drawButtons(g, this.images[9], this.images[3], this.images[10]);
            return;
         default:
            return;
         }
      default:
         break;
      }
   }
   
   private void drawButtons(Graphics g, Image left, Image middle, Image right) {
      // Buttons sit 10, 62 and 114 pixels in from the left edge of the centred background, anchor
      // 6 being Graphics.LEFT | Graphics.VCENTER on row 160; a 180-pixel background gives x 40, 92
      // and 144.
      int baseX = (240 - this.images[2].getWidth()) >> 1;
      GraphicsUtil.drawImage(g, this.images[2], 0, 120, 160, 3);
      GraphicsUtil.drawImage(g, left, 0, baseX + 10, 160, 6);
      GraphicsUtil.drawImage(g, middle, 0, baseX + 62, 160, 6);
      GraphicsUtil.drawImage(g, right, 0, baseX + 114, 160, 6);
   }
}
