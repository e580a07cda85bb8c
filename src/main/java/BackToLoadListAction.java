/**
 * An action that asks its MainScreen to switch to screen 12 when executed.
 */
final class BackToLoadListAction implements Action
{
public final void run()
{
	target.setNextState( ( byte ) 12 );
}

BackToLoadListAction( MainScreen m )
{
	target = m;
}

private final MainScreen target;
}
