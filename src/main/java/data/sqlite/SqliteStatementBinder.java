package data.sqlite;

import android.database.sqlite.SQLiteStatement;

import sqlite.f_2;

class SqliteStatementBinder extends SqliteProgramBinder implements f_2 {
    /**
     * Kept as SQLiteStatement because SQLiteProgram has no execute methods.
     */
    private final SQLiteStatement delegate;

    SqliteStatementBinder(SQLiteStatement delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    /**
     * Returns the number of rows changed.
     */
    @Override public int l() {
        return delegate.executeUpdateDelete();
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    @Override public long Z() {
        return delegate.executeInsert();
    }
}
