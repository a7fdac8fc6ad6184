// Stand-in for the host app's tag/value struct base (obfuscated name): same codec as TagStruct.
package tcs;

public abstract class gu {

    public abstract void writeTo(gt out);

    public abstract gu newInit();

    public abstract void readFrom(gs in);
}
