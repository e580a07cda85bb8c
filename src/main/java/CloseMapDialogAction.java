/**
 * Action that closes the map screen's dialog: its pending mode becomes 100.
 */
final class CloseMapDialogAction implements Action {
   private final MiniMapScreen controller;
   
   CloseMapDialogAction(MiniMapScreen controller) {
      this.controller = controller;
   }
   
   public final void run() {
      this.controller.setPendingMode((byte)100);
   }
}
