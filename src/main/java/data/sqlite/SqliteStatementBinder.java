/*
 * Adds statement execution to the program binder. Binding and close come from the parent, while
 * insert and update/delete run on the same wrapped SQLiteStatement.
 */
package data.sqlite;

import android.database.sqlite.SQLiteStatement;

import sqlite.SupportSQLiteStatement;

class SqliteStatementBinder extends SqliteProgramBinder implements SupportSQLiteStatement {
    /**
     * The same object passed to super, kept with its statement type because the parent holds it
     * only as an SQLiteProgram.
     */
    private final SQLiteStatement delegate;

    SqliteStatementBinder(SQLiteStatement delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override public int executeUpdateDelete() {
        return delegate.executeUpdateDelete();
    }

    @Override public long executeInsert() {
        return delegate.executeInsert();
    }
}
