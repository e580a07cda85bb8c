/**
 * Action that sets the screen's nextState to 100.
 */
final class FillMeterCommand implements Action {
   private final GameScreen2 meter;
   
   FillMeterCommand(GameScreen2 meter) {
      this.meter = meter;
   }
   
   public final void run() {
      GameScreen2 screen = this.meter;
      screen.nextState = (byte)100;
   }
}
