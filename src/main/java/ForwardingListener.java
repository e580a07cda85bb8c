/**
 * 触发时将回调转交给 {@link GameScreen2#tryUpgrade} 的监听器。
 */
final class ForwardingListener implements Action {
    private final GameScreen2 target;

    ForwardingListener(GameScreen2 target) {
        this.target = target;
    }

    @Override
    public final void run() {
        // Each fire hands the stored screen to the static tryUpgrade.
        GameScreen2.tryUpgrade(target);
    }
}
