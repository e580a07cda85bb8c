/**
 * Action that sets the screen's nextState to 100.
 */
final class FillGaugeCommand implements Action {
   private final GameScreen2 gauge;
   
   FillGaugeCommand(GameScreen2 gauge) {
      this.gauge = gauge;
   }
   
   public final void run() {
      GameScreen2 screen = this.gauge;
      screen.nextState = (byte)100;
   }
}
