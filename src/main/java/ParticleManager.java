/**
 * Pools particles: spawn moves one from the free list to the end of the active list, and
 * nextParticle returns the oldest active one to the free list.
 */
public final class ParticleManager {
	private static ParticleManager instance = null;
	
	private GrowableArray activeParticles = null;
	private GrowableArray freeParticles = null;
	
	private Particle tempParticle = null;
	private static final int INITIAL_POOL_SIZE = 20;

	public static ParticleManager getInstance() {
		if (instance == null) {
			instance = new ParticleManager();
		}
		return instance;
	}

	private ParticleManager() {
		this.activeParticles = new GrowableArray();
		this.freeParticles = new GrowableArray();
		
		for (int i = 0; i < INITIAL_POOL_SIZE; i++) {
			freeParticles.add(new Particle(0, 0, 0, 0, 0, 0, 0, null));
		}
		
		this.tempParticle = new Particle(0, 0, 0, 0, 0, 0, 0, null);
	}

	public final void spawn(int particleType, int posX, int posY, int velX, int velY, int lifespan, int colorId) {
		this.spawnInternal(particleType, posX, posY, velX, velY, lifespan, colorId, null);
	} 

	public final void spawn(int particleType, int posX, int posY, int velX) {
		// Every omitted argument becomes 0, and no data array is attached.
		this.spawn(particleType, posX, posY, velX, 0, 0, 0);
	}

	public final void spawn(int particleType, int posX, int posY) {
		this.spawn(particleType, posX, posY, 0, 0, 0, 0);
	}

	public final void spawn(int particleType, int posX) {
		this.spawn(particleType, posX, 0, 0, 0, 0, 0);
	}

	private void spawnInternal(int type, int x, int y, int vx, int vy, int life, int color, int[] data) {
		// pool exhausted: allocate a fresh particle
		if (this.freeParticles.size() <= 0) {
			this.activeParticles.add(new Particle(type, x, y, vx, vy, life, color, data));
			return;
		}
		
		Particle p = (Particle) this.freeParticles.removeAt(0);
		p.type = type;
		p.targetId = x;
		p.value = y;
		p.flag = vx;
		p.mode = vy;
		p.x = life;
		p.y = color;
		p.destination = data;
		
		this.activeParticles.add(p);
	}

	public final void spawnWithData(int particleType, int posX, int posY, int velX, int velY, int[] customData) {
		// Type is always 2, and life and colour are 0; the array is stored as given, not copied.
		this.spawnInternal(2, posX, posY, velX, velY, 0, 0, customData);
	} 

	/**
	 * Returns null when nothing is active. Otherwise returns the one shared tempParticle, which
	 * the next call overwrites, so read its fields first.
	 */
	public final Particle nextParticle() {
		if (this.activeParticles == null) {
			return null;
		}
		
		if (this.activeParticles.size() > 0) {
			Object pooledObj = this.activeParticles.removeAt(0);
			this.freeParticles.add(pooledObj);
			
			// copy into the shared instance so the pooled object can be reused
			Particle p = (Particle) pooledObj;
			this.tempParticle.type = p.type;
			this.tempParticle.targetId = p.targetId;
			this.tempParticle.value = p.value;
			this.tempParticle.flag = p.flag;
			this.tempParticle.mode = p.mode;
			this.tempParticle.x = p.x;
			this.tempParticle.y = p.y;
			this.tempParticle.destination = p.destination;
			
			return this.tempParticle;
		}
		
		return null;
	}

	public final void clear() {
		// This also empties the pool, so later spawns allocate new particles.
		this.activeParticles.clear();
		this.freeParticles.clear();
	}

	public final int activeCount() {
		return this.activeParticles.size();
	}
}
