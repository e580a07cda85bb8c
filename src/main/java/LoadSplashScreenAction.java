/**
 * Action whose run calls GameCanvas.beginLoad with state 9 and false.
 */
final class LoadSplashScreenAction implements Action {

    LoadSplashScreenAction(GameScreen screen) {
    }

    public final void run() {
        GameCanvas.beginLoad((byte)9, false);
    }

}
