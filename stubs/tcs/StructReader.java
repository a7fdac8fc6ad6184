// Stand-in for the host app's struct reader (second name of TagInputStream): the same reader.
package tcs;

public abstract class StructReader extends TagInputStream {

    StructReader(byte[] data) {
        super(data);
    }
}
