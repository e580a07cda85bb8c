final class LoadMainScreenAction implements Action {
   /**
    * The screen argument is ignored; run only calls GameCanvas.beginLoad.
    */
   LoadMainScreenAction(GameScreen screen) {
   }

   public final void run() {
      GameCanvas.beginLoad((byte)7, false);
   }
}
