public final class TimerManager {
	private static TimerManager instance = null;
	private static int idCounter = 0;
	private GrowableArray timers = null;

	private TimerManager() {
		this.timers = new GrowableArray(5, 2);
	}

	public static TimerManager getInstance() {
		if (instance == null) {
			instance = new TimerManager();
		}
		return instance;
	}

	public final GameTimer addTimer(int delay, int duration, int interval, Action startAction, Action tickAction, Action endAction) {
		// Each timer gets a unique id, which removeTimer matches on.
		GameTimer item = new GameTimer(++idCounter, delay, duration, interval, startAction, tickAction, endAction);
		this.timers.add(item);
		return item;
	} 

	public final void tick() {
		int timerCount = this.timers.size();
		for (int i = 0; i < timerCount; i++) {
			GameTimer item = (GameTimer) this.timers.get(i);
			
			// delay counts down to the start, remaining counts the ticks left, interval spaces the ticks
			if (item.delay > 0) {
				if (--item.delay == 0 && item.startAction != null) {
					item.startAction.run();
				}
			} else if (item.remaining > 0) {
				// interval must be nonzero, or this modulo throws ArithmeticException; the tick
				// action fires whenever the remaining count is a multiple of it.
				if (item.remaining % item.interval == 0 && item.tickAction != null) {
					item.tickAction.run();
				}
				
				// The end action runs once, then the timer is dropped.
				if (--item.remaining == 0) {
					if (item.endAction != null) {
						item.endAction.run();
					}
					this.timers.removeAt(i--);
					timerCount--;
				}
			}
		}
	}

	/**
	 * Matches on the id field, not identity, and removes only the first match; null or no match
	 * returns false.
	 */
	public final boolean removeTimer(GameTimer timer) {
		if (timer == null) {
			return false;
		}
		
		int size = this.timers.size();
		for (int i = 0; i < size; i++) {
			GameTimer item = (GameTimer) this.timers.get(i);
			if (item.id == timer.id) {
				this.timers.removeAt(i);
				return true;
			}
		}
		return false;
	}
}
