/**
 * Queues a type-5 event for the first special scene object: one tick of a status effect.
 */
public class StatusTickAction implements Action {

    StatusTickAction(GameScreen gs) {}

    public final void run() {
        EventQueue.getInstance().post(5, -1, SceneManager.firstSpecialObject.slot, 1);
    }
}
