final class ActionBridge implements Action {
   /**
    * The screen argument is ignored; onAction only calls GameCanvas.beginLoad.
    */
   ActionBridge(GameScreen screen) {
   }

   public final void onAction() {
      GameCanvas.beginLoad((byte)7, false);
   }
}
