// Stand-in for the host app's struct reader: reads what TagOutputStream writes, by tag, with defaults and prototypes.
package tcs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are read in ascending tag order: fields with smaller tags than the one asked for are skipped, a missing
 * field gives the default (null for strings and objects), or an exception when it is required. Lists are read with
 * a prototype list whose first element gives the element type; struct elements are made with its newInit().
 */
public abstract class TagInputStream {
    private final byte[] buf;
    private int pos;

    TagInputStream(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("no data");
        }
        buf = data;
    }

    public int readInt(int defaultValue, int tag, boolean required) {
        if (!seek(tag, TagOutputStream.INT, required)) {
            return defaultValue;
        }
        return readIntValue();
    }

    public String readString(int tag, boolean required) {
        if (!seek(tag, TagOutputStream.STRING, required)) {
            return null;
        }
        return readStringValue();
    }

    public Object readObject(Object prototype, int tag, boolean required) {
        if (!seek(tag, typeOf(prototype), required)) {
            return null;
        }
        return readValue(prototype);
    }

    /** Skips to the field of the given tag and consumes its header; false when the field is absent. */
    private boolean seek(int tag, int type, boolean required) {
        while (pos < buf.length) {
            int start = pos;
            int fieldType = peekType();
            int fieldTag = readHeaderTag();
            if (fieldType == TagOutputStream.STRUCT_END || fieldTag > tag) {
                pos = start;
                break;
            }
            if (fieldTag == tag) {
                if (fieldType != type) {
                    throw new IllegalStateException("field " + tag + " has type " + fieldType + ", expected " + type);
                }
                return true;
            }
            skipValue(fieldType);
        }
        if (required) {
            throw new IllegalStateException("required field " + tag + " is missing");
        }
        return false;
    }

    private int typeOf(Object prototype) {
        if (prototype instanceof Integer) {
            return TagOutputStream.INT;
        } else if (prototype instanceof String) {
            return TagOutputStream.STRING;
        } else if (prototype instanceof List) {
            return TagOutputStream.LIST;
        } else if (prototype instanceof TagStruct || prototype instanceof BaseStruct || prototype instanceof gu) {
            return TagOutputStream.STRUCT_BEGIN;
        }
        throw new IllegalArgumentException("cannot read " + (prototype == null ? "null" : prototype.getClass().getName()));
    }

    /** Reads the value of a field whose header is consumed and whose type matches the prototype. */
    private Object readValue(Object prototype) {
        if (prototype instanceof Integer) {
            return readIntValue();
        } else if (prototype instanceof String) {
            return readStringValue();
        } else if (prototype instanceof List) {
            List<?> protoList = (List<?>) prototype;
            Object elementPrototype = protoList.isEmpty() ? null : protoList.get(0);
            int size = readVarint();
            ArrayList<Object> list = new ArrayList<Object>(size);
            for (int i = 0; i < size; i++) {
                int type = peekType();
                readHeaderTag();
                Object element = elementPrototype;
                if (element == null && type == TagOutputStream.INT) {
                    element = 0;
                } else if (element == null && type == TagOutputStream.STRING) {
                    element = "";
                }
                if (element == null || typeOf(element) != type) {
                    throw new IllegalStateException("list element of type " + type + " does not fit the prototype");
                }
                list.add(readValue(element));
            }
            return list;
        }
        Object struct;
        // gs is the only concrete reader, so this reader is all three reader types at once
        if (prototype instanceof TagStruct) {
            TagStruct s = ((TagStruct) prototype).newInit();
            s.readFrom(this);
            struct = s;
        } else if (prototype instanceof BaseStruct) {
            BaseStruct s = ((BaseStruct) prototype).newInit();
            s.readFrom((StructReader) this);
            struct = s;
        } else {
            gu s = ((gu) prototype).newInit();
            s.readFrom((gs) this);
            struct = s;
        }
        skipToStructEnd();
        return struct;
    }

    private void skipToStructEnd() {
        while (true) {
            int type = peekType();
            readHeaderTag();
            if (type == TagOutputStream.STRUCT_END) {
                return;
            }
            skipValue(type);
        }
    }

    private void skipValue(int type) {
        switch (type) {
            case TagOutputStream.INT:
                readVarint();
                break;
            case TagOutputStream.STRING:
                int length = readVarint();
                if (length < 0 || pos + length > buf.length) {
                    throw new IllegalStateException("string runs past the end");
                }
                pos += length;
                break;
            case TagOutputStream.LIST:
                int size = readVarint();
                for (int i = 0; i < size; i++) {
                    int elementType = peekType();
                    readHeaderTag();
                    skipValue(elementType);
                }
                break;
            case TagOutputStream.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            default:
                throw new IllegalStateException("bad field type " + type + " at " + pos);
        }
    }

    private int peekType() {
        if (pos >= buf.length) {
            throw new IllegalStateException("unexpected end of data");
        }
        return (buf[pos] & 0xff) >> 4;
    }

    private int readHeaderTag() {
        int header = next();
        int tag = header & 0x0f;
        return tag == 15 ? next() : tag;
    }

    private int readIntValue() {
        int raw = readVarint();
        return (raw >>> 1) ^ -(raw & 1);
    }

    private String readStringValue() {
        int length = readVarint();
        if (length < 0 || pos + length > buf.length) {
            throw new IllegalStateException("string runs past the end");
        }
        String value = new String(buf, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return value;
    }

    private int readVarint() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = next();
            value |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("bad varint at " + pos);
    }

    private int next() {
        if (pos >= buf.length) {
            throw new IllegalStateException("unexpected end of data");
        }
        return buf[pos++] & 0xff;
    }
}
