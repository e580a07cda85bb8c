/** Switches the owning screen to state 100. */
final class ButtonAction implements Action {
    private final GameScreen owner;

    ButtonAction(GameScreen gs) { owner = gs; }

    public final void run() {
        // The state is set as pending rather than applied here.
        owner.setPendingState((byte) 100);
    }
}
