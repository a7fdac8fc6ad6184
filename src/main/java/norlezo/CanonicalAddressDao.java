/*
 * Reads every address string from the system's mms-sms canonical-addresses content provider
 * through a lazily created, synchronized singleton. Each call runs a fresh query through the
 * shared storage service and returns a new list.
 */
package norlezo;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CanonicalAddressDao {
    private static CanonicalAddressDao instance;
    public static final Uri canonicalAddressUri = Uri
            .parse("content://mms-sms/canonical-addresses");

    public static synchronized CanonicalAddressDao getInstance() {
        if (null == instance) {
            instance = new CanonicalAddressDao();
        }

        return instance;
    }

    public List<String> getAddresses() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = NorleZoEnv.storageService.query(canonicalAddressUri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Takes the second column of each row by position, not by name.
                    list.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        // Any failure in the query or the reads is swallowed, so the caller gets the addresses
        // gathered before it, possibly an empty list.
        return list;
    }
}
