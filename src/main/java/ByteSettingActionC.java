final class ByteSettingActionC implements Action {
   private final GameScreen2 target;

   ByteSettingActionC(GameScreen2 target) {
      this.target = target;
   }

   /**
    * Same effect as A and B; only the bound target screen differs.
    */
   public final void run() {
      GameScreen2 screen = this.target;
      screen.nextState = (byte)100;
   }
}
