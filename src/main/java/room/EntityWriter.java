package room;

import androidx.room.h_2;

import sqlite.f_2;

public abstract class EntityWriter extends SharedStatement {

    public EntityWriter(h_2 databaseManager) {
        super(databaseManager);
    }

    protected abstract void bind(f_2 statement, Object entity);

    /**
     * The statement is handed back in finally, so a failing bind or execution still frees the
     * shared cached statement.
     */
    public final void write(Object entity) {
        f_2 statement = acquire();
        try {
            bind(statement, entity);
            // run the bound statement
            statement.Z();
        } finally {
            release(statement);
        }
    }
}
