final class ActionBridge implements Action {
   /**
    * The screen argument is ignored; run only calls GameCanvas.beginLoad.
    */
   ActionBridge(GameScreen screen) {
   }

   public final void run() {
      GameCanvas.beginLoad((byte)7, false);
   }
}
