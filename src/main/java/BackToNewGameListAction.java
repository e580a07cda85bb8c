/**
 * Action that, when run, asks its MainScreen to switch to state 11.
 */
final class BackToNewGameListAction implements Action {
    private final MainScreen game;

    BackToNewGameListAction(MainScreen game) {
        this.game = game;
    }

    public final void run() {
        game.setNextState((byte) 11);
    }
}
