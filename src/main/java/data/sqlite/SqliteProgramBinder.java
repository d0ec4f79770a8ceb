/*
 * Adapts an Android SQLiteProgram to the SupportSQLiteProgram interface by passing each bind call
 * and close straight to the wrapped program. Indexes and values are forwarded unchanged, so
 * parameter indexes follow SQLite's one-based numbering.
 */
package data.sqlite;

import android.database.sqlite.SQLiteProgram;

import sqlite.SupportSQLiteProgram;

class SqliteProgramBinder implements SupportSQLiteProgram {
    /**
     * The wrapped program that receives every bind and close call; subclasses keep their own typed
     * reference to the same object.
     */
    private final SQLiteProgram delegate;

    SqliteProgramBinder(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    /**
     * Android's bindString rejects a null value, so bind NULL through bindNull instead.
     */
    @Override
    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    @Override
    public void close() {
        delegate.close();
    }
}
