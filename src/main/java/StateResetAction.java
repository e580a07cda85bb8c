final class StateResetAction implements Action {
	
	StateResetAction(GameScreen screen_) {
	}

	public final void run() {
		// Only states 1, 4 and 5 clear a slot; every state ends at 0.
		switch (GameState.menuState) {
		case 4:
			GameState.weaponSlot = null;
			break;
		case 5:
			GameState.armorSlot = null;
			break;
		case 1:
			GameState.helmetSlot = null;
			break;
		}
		GameState.menuState = 0;
		ParticleManager.getInstance().spawn(13, 79);
	}
}
