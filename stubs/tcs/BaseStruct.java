// Stand-in for the host app's tag/value struct base (second name): same codec as TagStruct.
package tcs;

public abstract class BaseStruct {

    public abstract void writeTo(StructWriter out);

    public abstract BaseStruct newInit();

    public abstract void readFrom(StructReader in);
}
