/**
 * Action that, when run, passes its stored MainScreen to MainScreen.activateSlot.
 */
final class OverwriteSlotAction implements Action {
    private final MainScreen game;

    OverwriteSlotAction(MainScreen game) {
        this.game = game;
    }

    public final void run() {
        MainScreen.activateSlot(game);
    }
}
