/**
 * Action that, when run, passes its stored GameScreen to GameScreen.resetAndStart.
 */
final class ResetAndStartAction implements Action {
    private final GameScreen screen;

    ResetAndStartAction(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        GameScreen.resetAndStart(screen);
    }
}
