/*
 * Shares one compiled statement among callers. acquire hands the cached statement to whoever finds
 * it free and a new statement to everyone else, and release marks the cached one free again.
 * getSql is called once for the cached statement and again for each extra one.
 */
package room;

import androidx.room.h_2;

import sqlite.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedStatement {

    private final h_2 database;

    private volatile SupportSQLiteStatement cachedStatement;

    private final AtomicBoolean inUse = new AtomicBoolean(false);

    public SharedStatement(h_2 database) {
        this.database = database;
    }

    protected abstract String getSql();

    private SupportSQLiteStatement createStatement() {
        String query = getSql();
        return database.d(query);
    }

    private SupportSQLiteStatement getStatement(boolean canUseCached) {
        SupportSQLiteStatement statement;
        if (canUseCached) {
            if (cachedStatement == null) {
                cachedStatement = createStatement();
            }
            statement = cachedStatement;
        } else {
            statement = createStatement();
        }
        return statement;
    }

    public SupportSQLiteStatement acquire() {
        assertNotMainThread();
        // only a caller that finds the cached statement free may use it
        return getStatement(inUse.compareAndSet(false, true));
    }

    protected void assertNotMainThread() {
        database.a();
    }

    public void release(SupportSQLiteStatement statement) {
        // Statements other than the cached one leave the flag untouched, so releasing them has no
        // effect here.
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }

}
