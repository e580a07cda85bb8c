/**
 * A listener that hands its screen to {@link CharacterMenuScreen#tryUpgrade} when run.
 */
final class UpgradeAction implements Action {
    private final CharacterMenuScreen target;

    UpgradeAction(CharacterMenuScreen target) {
        this.target = target;
    }

    @Override
    public final void run() {
        // Each run hands the stored screen to the static tryUpgrade.
        CharacterMenuScreen.tryUpgrade(target);
    }
}
