final class ByteSettingActionB implements Action {
   private final GameScreen2 target;

   ByteSettingActionB(GameScreen2 target) {
      this.target = target;
   }

   /**
    * Identical to ByteSettingActionA and C: the target's nextState becomes 100.
    */
   public final void run() {
      GameScreen2 screen = this.target;
      screen.nextState = (byte)100;
   }
}
