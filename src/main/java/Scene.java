/*
 * Contract a screen implements for its lifecycle, per-frame update and painting, and restoring.
 */
import javax.microedition.lcdui.Graphics;

public interface Scene
{
   void load();

   void unload();

   void pause();

   void resume();

   void update();

   void paint(Graphics g);

   void restore();
}
