// Stand-in for the host app's struct reader (obfuscated name): the one concrete reader of the tag/value codec.
package tcs;

public class gs extends StructReader {

    public gs(byte[] data) {
        super(data);
    }

    public int a(int defaultValue, int tag, boolean required) {
        return readInt(defaultValue, tag, required);
    }

    public Object b(Object prototype, int tag, boolean required) {
        return readObject(prototype, tag, required);
    }
}
