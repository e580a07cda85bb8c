/**
 * Pools game events: post moves one from the free list to the end of the queue, and nextEvent
 * returns the oldest queued one to the free list.
 */
public final class EventQueue {
	private static EventQueue instance = null;
	
	private GrowableArray queuedEvents = null;
	private GrowableArray freeEvents = null;
	
	private GameEvent sharedEvent = null;
	private static final int INITIAL_POOL_SIZE = 20;

	public static EventQueue getInstance() {
		if (instance == null) {
			instance = new EventQueue();
		}
		return instance;
	}

	private EventQueue() {
		this.queuedEvents = new GrowableArray();
		this.freeEvents = new GrowableArray();
		
		for (int i = 0; i < INITIAL_POOL_SIZE; i++) {
			freeEvents.add(new GameEvent(0, 0, 0, 0, 0, 0, 0, null));
		}
		
		this.sharedEvent = new GameEvent(0, 0, 0, 0, 0, 0, 0, null);
	}

	public final void post(int type, int targetId, int value, int flag, int mode, int x, int y) {
		this.postInternal(type, targetId, value, flag, mode, x, y, null);
	} 

	public final void post(int type, int targetId, int value, int flag) {
		// Every omitted argument becomes 0, and no data array is attached.
		this.post(type, targetId, value, flag, 0, 0, 0);
	}

	public final void post(int type, int targetId, int value) {
		this.post(type, targetId, value, 0, 0, 0, 0);
	}

	public final void post(int type, int targetId) {
		this.post(type, targetId, 0, 0, 0, 0, 0);
	}

	private void postInternal(int type, int targetId, int value, int flag, int mode, int x, int y, int[] destination) {
		// pool exhausted: allocate a fresh event
		if (this.freeEvents.size() <= 0) {
			this.queuedEvents.add(new GameEvent(type, targetId, value, flag, mode, x, y, destination));
			return;
		}
		
		GameEvent e = (GameEvent) this.freeEvents.removeAt(0);
		e.type = type;
		e.targetId = targetId;
		e.value = value;
		e.flag = flag;
		e.mode = mode;
		e.x = x;
		e.y = y;
		e.destination = destination;
		
		this.queuedEvents.add(e);
	}

	public final void postWithData(int type, int targetId, int value, int flag, int mode, int[] destination) {
		// Type is always 2, and x and y are 0; the array is stored as given, not copied.
		this.postInternal(2, targetId, value, flag, mode, 0, 0, destination);
	} 

	/**
	 * Returns null when nothing is queued. Otherwise returns the one sharedEvent, which
	 * the next call overwrites, so read its fields first.
	 */
	public final GameEvent nextEvent() {
		if (this.queuedEvents == null) {
			return null;
		}
		
		if (this.queuedEvents.size() > 0) {
			Object pooledObj = this.queuedEvents.removeAt(0);
			this.freeEvents.add(pooledObj);
			
			// copy into the shared instance so the pooled object can be reused
			GameEvent e = (GameEvent) pooledObj;
			this.sharedEvent.type = e.type;
			this.sharedEvent.targetId = e.targetId;
			this.sharedEvent.value = e.value;
			this.sharedEvent.flag = e.flag;
			this.sharedEvent.mode = e.mode;
			this.sharedEvent.x = e.x;
			this.sharedEvent.y = e.y;
			this.sharedEvent.destination = e.destination;
			
			return this.sharedEvent;
		}
		
		return null;
	}

	public final void clear() {
		// This also empties the pool, so later posts allocate new events.
		this.queuedEvents.clear();
		this.freeEvents.clear();
	}

	public final int activeCount() {
		return this.queuedEvents.size();
	}
}
