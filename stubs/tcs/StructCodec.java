// Stand-in for the host app's struct codec: encodes structs of the three struct families to bytes and back.
package tcs;

public final class StructCodec {

    private StructCodec() {
    }

    public static byte[] encode(TagStruct struct) {
        gt out = new gt();
        struct.writeTo(out);
        return out.toByteArray();
    }

    public static byte[] encode(BaseStruct struct) {
        gt out = new gt();
        struct.writeTo(out);
        return out.toByteArray();
    }

    public static byte[] encode(gu struct) {
        gt out = new gt();
        struct.writeTo(out);
        return out.toByteArray();
    }

    /** Reads data into a new struct made by prototype.newInit() when fresh, else into the prototype itself. */
    public static TagStruct decode(byte[] data, TagStruct prototype, boolean fresh) {
        TagStruct struct = fresh ? prototype.newInit() : prototype;
        struct.readFrom(new gs(data));
        return struct;
    }

    public static BaseStruct decode(byte[] data, BaseStruct prototype, boolean fresh) {
        BaseStruct struct = fresh ? prototype.newInit() : prototype;
        struct.readFrom(new gs(data));
        return struct;
    }

    public static gu decode(byte[] data, gu prototype, boolean fresh) {
        gu struct = fresh ? prototype.newInit() : prototype;
        struct.readFrom(new gs(data));
        return struct;
    }
}
