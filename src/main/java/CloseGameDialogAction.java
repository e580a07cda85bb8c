/** Closes the game screen's dialog by setting 100 as its pending state. */
final class CloseGameDialogAction implements Action
{	
	CloseGameDialogAction(GameScreen gameScreen)
	{
		this.gameScreen = gameScreen;
	}
	
	public final void run()
	{
		// This only sets the pending state. Acting on it is left to the game screen.
		gameScreen.setPendingState((byte)100);
	}

	private final GameScreen gameScreen;
}
