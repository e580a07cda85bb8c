final class GameAction implements Action {
    private final MainScreen game;

    GameAction(MainScreen game) {
        this.game = game;
    }

    public final void run() {
        // Activates the slot of the main screen given at construction.
        MainScreen.activateSlot(game);
    }
}
