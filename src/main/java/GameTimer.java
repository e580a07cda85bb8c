/**
 * A timer run by TimerManager: an id plus start, tick and end actions; the constructor stores each
 * action as given, including null.
 */
public final class GameTimer
{
public int id, delay, remaining, interval;

public GameTimer(int id, int delay, int remaining, int interval, Action startAction, Action tickAction, Action endAction)
{
	this.id = id;
	this.delay = delay;
	this.remaining = remaining;
	this.interval = interval;
	
	this.startAction = startAction;
	this.tickAction = tickAction;
	this.endAction = endAction;
}

public Action startAction = null;

public Action tickAction = null;

public Action endAction = null;
}
