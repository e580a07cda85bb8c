/**
 * A queued game event, pooled by EventQueue and read by GameScreen.
 */
public final class GameEvent {
	public int type, targetId, value, flag, mode, x, y;
	public int[] destination;

	public GameEvent(int type, int targetId, int value, int flag, int mode, int x, int y, int[] destination) {
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		this.flag = flag;
		this.mode = mode;
		this.x = x;
		this.y = y;
		this.destination = destination;
	}
}
