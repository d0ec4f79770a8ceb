package data.sqlite;

import android.database.sqlite.SQLiteProgram;

import sqlite.d_2;

/**
 * Forwards each bind call unchanged to the wrapped SQLiteProgram. Parameter indices are 1-based,
 * as in SQLite.
 */
class SqliteProgramBinder implements d_2 {
    private final SQLiteProgram delegate;

    SqliteProgramBinder(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public void O(int index) {
        delegate.bindNull(index);
    }

    @Override
    public void x(int index, long value) {
        delegate.bindLong(index, value);
    }

    @Override
    public void p(int index, double value) {
        delegate.bindDouble(index, value);
    }

    /**
     * Android's bindString rejects a null value, so bind NULL through O instead.
     */
    @Override
    public void i(int index, String value) {
        delegate.bindString(index, value);
    }

    @Override
    public void A(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    /**
     * Closing here also closes the wrapped program.
     */
    @Override
    public void close() {
        delegate.close();
    }
}
