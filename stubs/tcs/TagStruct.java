// Stand-in for the host app's tag/value struct base: a struct that the host's codec writes and reads by field tag.
package tcs;

public abstract class TagStruct {

    public abstract void writeTo(TagOutputStream out);

    public abstract TagStruct newInit();

    public abstract void readFrom(TagInputStream in);
}
