package room;

import androidx.room.h_2;

import sqlite.f_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps one cached statement. Only one caller at a time gets the cached copy; concurrent callers
 * get a fresh statement each.
 */
public abstract class SharedStatement {

    private final h_2 database;

    private volatile f_2 cachedStatement;

    private final AtomicBoolean inUse = new AtomicBoolean(false);

    public SharedStatement(h_2 database) {
        this.database = database;
    }

    protected abstract String getSql();

    private f_2 createStatement() {
        String query = getSql();
        return database.d(query);
    }

    /**
     * The lazy creation needs no lock: only the caller that won the inUse flag passes true.
     */
    private f_2 getStatement(boolean canUseCached) {
        f_2 statement;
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

    public f_2 acquire() {
        assertNotMainThread();
        // only a caller that finds the cached statement free may use it
        return getStatement(inUse.compareAndSet(false, true));
    }

    protected void assertNotMainThread() {
        database.a();
    }

    /**
     * Only returning the cached statement clears the flag; a fresh statement is simply dropped.
     */
    public void release(f_2 statement) {
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }

}
