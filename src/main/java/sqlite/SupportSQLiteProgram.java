/*
 * Binding interface for compiled SQL; SimpleSQLiteQuery.bindAll calls these with 1-based indexes,
 * choosing the method by argument type.
 */
package sqlite;

import java.io.Closeable;

public interface SupportSQLiteProgram extends Closeable {

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindString(int index, String value);
}
