/**
 * Queues a type-5 event for the player: one tick of a status effect.
 */
public class StatusTickAction implements Action {

    StatusTickAction(GameScreen gs) {}

    public final void run() {
        EventQueue.getInstance().post(5, -1, SceneManager.player.slot, 1);
    }
}
