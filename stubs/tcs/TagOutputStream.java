// Stand-in for the host app's struct writer: writes tagged ints, strings, lists and nested structs of all three struct families.
package tcs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Wire format: every field is a header (type in the high nibble, tag in the low nibble; tag 15 means the tag
 * follows in the next byte) and a value. Ints are zigzag varints, strings a varint byte length and UTF-8 bytes,
 * lists a varint count and that many fields of tag 0, structs their fields up to a STRUCT_END header.
 */
public abstract class TagOutputStream {
    static final int INT = 0;
    static final int STRING = 1;
    static final int LIST = 2;
    static final int STRUCT_BEGIN = 3;
    static final int STRUCT_END = 4;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    TagOutputStream() {
    }

    public void writeInt(int value, int tag) {
        writeHeader(INT, tag);
        writeVarint((value << 1) ^ (value >> 31));
    }

    public void writeString(String value, int tag) {
        if (value == null) {
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeHeader(STRING, tag);
        writeVarint(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    public void writeList(Collection<?> list, int tag) {
        if (list == null) {
            return;
        }
        writeHeader(LIST, tag);
        writeVarint(list.size());
        for (Object element : list) {
            writeValue(element, 0);
        }
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    void writeValue(Object value, int tag) {
        if (value instanceof Integer) {
            writeInt((Integer) value, tag);
        } else if (value instanceof String) {
            writeString((String) value, tag);
        } else if (value instanceof Collection) {
            writeList((Collection<?>) value, tag);
        } else if (value instanceof TagStruct || value instanceof BaseStruct || value instanceof gu) {
            writeHeader(STRUCT_BEGIN, tag);
            // gt is the only concrete writer, so this writer is all three writer types at once
            if (value instanceof TagStruct) {
                ((TagStruct) value).writeTo(this);
            } else if (value instanceof BaseStruct) {
                ((BaseStruct) value).writeTo((StructWriter) this);
            } else {
                ((gu) value).writeTo((gt) this);
            }
            writeHeader(STRUCT_END, 0);
        } else {
            throw new IllegalArgumentException("cannot write " + (value == null ? "null" : value.getClass().getName()));
        }
    }

    private void writeHeader(int type, int tag) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        if (tag < 15) {
            out.write((type << 4) | tag);
        } else {
            out.write((type << 4) | 15);
            out.write(tag);
        }
    }

    private void writeVarint(int value) {
        while ((value & ~0x7f) != 0) {
            out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
