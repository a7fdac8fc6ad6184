/*
 * A serializable record made of a SceneSettings list and a count, written and read through the gt
 * and gs streams. The list uses tag 0 and the count uses tag 1.
 */
package norlezo;

import java.util.ArrayList;

import tcs.gs;
import tcs.gt;
import tcs.gu;

public final class SceneData extends gu {
    // prototype list that tells the reader the element type of items
    static ArrayList<SceneSettings> defaultScenes = new ArrayList();
    static
    {
        SceneSettings scene = new SceneSettings();
        defaultScenes.add(scene);
    }
    public ArrayList<SceneSettings> items = null;

    public int count = 0;

    /**
     * Gives the stream code a fresh empty instance to read into.
     */
    public gu newInit()
    {
        return new SceneData();
    }

    public void writeTo(gt output)
    {
        // A null list and a zero count are skipped on write.
        if (this.items != null) {
            output.a(this.items, 0);
        }
        if (this.count != 0) {
            output.a(this.count, 1);
        }
    }

    public void readFrom(gs input) {
        // Tags 0 and 1 must match those used in writeTo. defaultScenes is passed so the reader
        // knows the element type.
        this.items = ((ArrayList)input.b(defaultScenes, 0, false));
        this.count = input.a(this.count, 1, false);
    }
}
