final class ScreenAction2 implements Action {
    private final GameScreen screen;

    ScreenAction2(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Resets and restarts the screen given at construction.
        GameScreen.resetAndStart(screen);
    }
}
