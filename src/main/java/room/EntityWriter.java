/*
 * Inserts one entity per call with a shared statement. A subclass binds the entity's fields, and
 * the statement runs as an insert. release in finally frees the cached statement even when binding
 * or inserting throws.
 */
package room;

import androidx.room.h_2;

import sqlite.SupportSQLiteStatement;

public abstract class EntityWriter extends SharedStatement {

    public EntityWriter(h_2 databaseManager) {
        super(databaseManager);
    }

    protected abstract void bind(SupportSQLiteStatement statement, Object entity);

    public final void write(Object entity) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, entity);
            // run the bound statement
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
