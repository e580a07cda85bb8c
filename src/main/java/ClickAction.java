final class ClickAction implements Action
{	
	ClickAction(GameScreen gameScreen)
	{
		this.gameScreenMaker = gameScreen;
	}
	
	public final void run()
	{
		// This only sets the pending state. Acting on it is left to the game screen.
		gameScreenMaker.setPendingState((byte)100);
	}

	private final GameScreen gameScreenMaker;
}
