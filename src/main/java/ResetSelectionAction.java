/**
 * Clears the guard timer and status effect, then posts (13, 79) to the event queue.
 */
final class ResetSelectionAction implements Action {
	
	ResetSelectionAction(CharacterMenuScreen screen_) {
	}

	public final void run() {
		GameState.guardTimer = null;
		GameState.statusEffect = 0;
		EventQueue.getInstance().post(13, 79);
	}
}
