// Stand-in for the host app's struct writer (obfuscated name): the one concrete writer of the tag/value codec.
package tcs;

import java.util.Collection;

public class gt extends StructWriter {

    public gt() {
    }

    public void a(int value, int tag) {
        writeInt(value, tag);
    }

    public void a(Collection<?> list, int tag) {
        writeList(list, tag);
    }
}
