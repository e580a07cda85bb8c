/**
 * Action that closes the character menu's dialog: the screen's nextState becomes 100.
 */
final class CloseMenuDialogAction implements Action {
   private final CharacterMenuScreen screen;
   
   CloseMenuDialogAction(CharacterMenuScreen screen) {
      this.screen = screen;
   }
   
   public final void run() {
      screen.nextState = (byte)100;
   }
}
