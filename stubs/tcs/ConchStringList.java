// Stand-in for the host app's push payload struct: a list of strings (tag 0) carried by a push command.
package tcs;

import java.util.ArrayList;

public class ConchStringList extends TagStruct {
    private static final ArrayList<String> PROTOTYPE = new ArrayList<String>();

    static {
        PROTOTYPE.add("");
    }

    public ArrayList<String> values = null;

    public ConchStringList() {
    }

    @Override
    public void writeTo(TagOutputStream out) {
        if (values != null) {
            out.writeList(values, 0);
        }
    }

    @Override
    public TagStruct newInit() {
        return new ConchStringList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(TagInputStream in) {
        values = (ArrayList<String>) in.readObject(PROTOTYPE, 0, false);
    }
}
