/**
 * Drops the timer matching the current status effect code (4, 5 or 1; other codes drop none),
 * resets the code to 0 and posts (13, 79) to the event queue.
 */
final class StateResetAction implements Action {
	
	StateResetAction(GameScreen screen_) {
	}

	public final void run() {
		switch (GameState.statusEffect) {
		case 4:
			GameState.burnTimer = null;
			break;
		case 5:
			GameState.freezeTimer = null;
			break;
		case 1:
			GameState.poisonTimer = null;
			break;
		}
		GameState.statusEffect = 0;
		EventQueue.getInstance().post(13, 79);
	}
}
