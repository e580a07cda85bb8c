final class ByteSettingActionA implements Action {
   private final GameScreen2 target;

   ByteSettingActionA(GameScreen2 target) {
      this.target = target;
   }

   /**
    * Writes 100 into the target's nextState; B and C do exactly the same.
    */
   public final void run() {
      GameScreen2 screen = this.target;
      screen.nextState = (byte)100;
   }
}
