// Stand-in for the host app's struct writer (second name of TagOutputStream): the same writer.
package tcs;

public abstract class StructWriter extends TagOutputStream {

    StructWriter() {
    }
}
