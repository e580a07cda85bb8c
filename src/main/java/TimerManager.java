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

	public final MenuItem addTimer(int delay, int duration, int interval, Action startAction, Action tickAction, Action endAction) {
		// left holds a unique id, which removeTimer matches on.
		MenuItem item = new MenuItem(++idCounter, delay, duration, interval, startAction, tickAction, endAction);
		this.timers.add(item);
		return item;
	} 

	public final void tick() {
		int timerCount = this.timers.size();
		for (int i = 0; i < timerCount; i++) {
			MenuItem item;
			item = (MenuItem) this.timers.get(i);
			
			// top counts down the start delay, width the remaining ticks, height the tick interval
			if (item.top > 0) {
				if (--item.top == 0 && item.armAction != null) {
					item.armAction.run();
				}
			} else if (item.width > 0) {
				// height must be nonzero, or this modulo throws ArithmeticException; the tick
				// action fires whenever the remaining count is a multiple of it.
				if (item.width % item.height == 0 && item.clickAction != null) {
					item.clickAction.run();
				}
				
				// The end action runs once, then the timer is dropped.
				if (--item.width == 0) {
					if (item.disarmAction != null) {
						item.disarmAction.run();
					}
					this.timers.removeAt(i--);
					timerCount--;
				}
			}
		}
	}

	/**
	 * Matches on the left field, not identity, and removes only the first match; null or no match
	 * returns false.
	 */
	public final boolean removeTimer(MenuItem timer) {
		if (timer == null) {
			return false;
		}
		
		int size = this.timers.size();
		for (int i = 0; i < size; i++) {
			MenuItem item;
			item = (MenuItem) this.timers.get(i);
			if (item.left == timer.left) {
				this.timers.removeAt(i);
				return true;
			}
		}
		return false;
	}
}
