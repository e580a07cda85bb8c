/**
 * Action that sets the map screen's pending mode to 100.
 */
final class SoundMaxCommand implements Action {
   private final MiniMapScreen controller;
   
   SoundMaxCommand(MiniMapScreen controller) {
      this.controller = controller;
   }
   
   public final void run() {
      this.controller.setPendingMode((byte)100);
   }
}
