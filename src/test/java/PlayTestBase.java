import org.junit.After;

/** Each test starts its own MIDlet in `game`; its game loop is stopped after the test. */
public abstract class PlayTestBase {
    protected GameHarness game;

    @After
    public void stopGame() throws Exception {
        if (game != null) game.stop();
    }
}
