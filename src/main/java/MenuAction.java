import java.io.DataInputStream;
import java.io.IOException;

/**
 * MenuAction — queues a type-5 event for the first special scene object.
 */
public class MenuAction implements Action {

    MenuAction(GameScreen gs) {}

    public final void run() {
        ParticleManager.getInstance().spawn(5, -1, SceneManager.firstSpecialObject.originX, 1);
    }

    public MenuAction() {}

    // Reads an offset table, positions the stream at entry idx and returns the entry's length.
    public static int readChunkLength(DataInputStream dis, int idx) throws IOException {
        int total = dis.readUnsignedShort();
        dis.skip(idx << 2);
        int off = dis.readInt();
        // Length is the next offset minus this one, so the table holds total+1 offsets.
        int len = dis.readInt() - off;
        dis.skip(((total - idx - 1) << 2));
        // Offsets count from the end of the table.
        dis.skip(off);
        return len;
    }
}
