final class ScreenActionHundred implements Action {
    private final GameScreen screen;

    ScreenActionHundred(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Sets 100 as the screen's pending state.
        screen.setPendingState((byte)100);
    }
}
