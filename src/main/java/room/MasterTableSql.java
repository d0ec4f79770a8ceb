/*
 * Builds the statement that stores an identity hash in a fixed row of room_master_table; Locale.US
 * keeps %d in ASCII digits.
 */
package room;

import java.util.Locale;

public abstract class MasterTableSql {

    public static String createInsertSql(String hash) {
        return String.format(Locale.US,
                "INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                        + " VALUES(%d, '%s')",
                42,
                hash);
    }

}
