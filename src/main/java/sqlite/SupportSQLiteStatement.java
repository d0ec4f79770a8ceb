/*
 * Compiled statement that adds execution to the binding methods of SupportSQLiteProgram.
 */
package sqlite;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {

    int executeUpdateDelete();

    long executeInsert();
}
