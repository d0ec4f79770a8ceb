/*
 * Reusable SQL query that holds typed arguments bound at 1-based indexes, kept in a static pool
 * keyed by capacity. obtain takes the smallest pooled instance big enough for the argument count
 * or makes a new one. The caller binds values, bindTo copies them onto a real statement, and
 * release puts the instance back. All pool access is synchronized on queryPool, but the bind
 * methods take no lock, so one thread should use an instance between obtain and release.
 */
package room;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import sqlite.SupportSQLiteProgram;
import sqlite.SupportSQLiteQuery;

public class PooledQuery implements SupportSQLiteQuery, SupportSQLiteProgram {

    /**
     * Binding type codes. 0, the default array value, matches no case, so bindTo skips an index that
     * was never bound.
     */
    private static final int NULL = 1;

    private static final int LONG = 2;

    private static final int DOUBLE = 3;

    private static final int STRING = 4;

    private static final int BLOB = 5;

    private static final int MAX_QUERY_POOL_SIZE = 15;

    private static final int DESIRED_POOL_SIZE = 10;

    /**
     * Keyed by capacity, so only one instance per capacity is pooled; releasing a second instance
     * with the same capacity replaces the first.
     */
    static final TreeMap<Integer, PooledQuery> queryPool = new TreeMap<>();

    private volatile String sql;

    final int capacity;

    /**
     * Number of indexes bindTo copies; it may be smaller than capacity when a larger pooled
     * instance is reused.
     */
    int argCount;

    private final int[] bindingTypes;

    final long[] longArgs;

    final double[] doubleArgs;

    final String[] stringArgs;

    final byte[][] blobArgs;

    private PooledQuery(int capacity) {
        this.capacity = capacity;
        // because it is 1 based
        int limit = capacity + 1;
        bindingTypes = new int[limit];
        longArgs = new long[limit];
        doubleArgs = new double[limit];
        stringArgs = new String[limit];
        blobArgs = new byte[limit][];
    }

    public static PooledQuery obtain(String sql, int argCount) {
        final Map.Entry<Integer, PooledQuery> entry;
        synchronized (queryPool) {
            // Takes the smallest pooled instance with capacity of at least argCount. A request for
            // 3 may get capacity 5; bindTo stops at argCount, so the extra slots are ignored.
            entry = queryPool.ceilingEntry(argCount);
            if (entry != null) {
                queryPool.remove(entry.getKey());
                final PooledQuery result = entry.getValue();
                result.init(sql, argCount);
                return result;
            }
        }

        // A new instance gets exactly argCount slots, so on reuse it only fits requests of that
        // size or smaller.
        PooledQuery query = new PooledQuery(argCount);
        query.init(sql, argCount);
        return query;
    }

    /**
     * Runs only under the queryPool lock, from release. Beyond 15 entries it cuts the pool back to
     * 10, dropping the largest capacities first: 16 entries lose 6, leaving the 10 smallest.
     */
    private static void trimPool() {
        int size = queryPool.size();
        if (size > MAX_QUERY_POOL_SIZE) {
            int remove = size - DESIRED_POOL_SIZE;
            final Iterator<Integer> iterator = queryPool.descendingKeySet().iterator();
            while (remove-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindingTypes[index] = BLOB;
        blobArgs[index] = value;
    }

    @Override
    public void bindNull(int index) {
        bindingTypes[index] = NULL;
    }

    @Override
    public void close() {
        // no op
    }

    @Override
    public String getSql() {
        return sql;
    }

    void init(String query, int argCount) {
        this.sql = query;
        this.argCount = argCount;
    }

    @Override
    public void bindString(int index, String value) {
        bindingTypes[index] = STRING;
        stringArgs[index] = value;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        // Indexes run from 1 to argCount, matching SQLite's 1-based parameters; the arrays have
        // capacity + 1 slots, so argCount never overruns them.
        for (int index = 1; index <= argCount; index++) {
            final int bindingType = bindingTypes[index];
            switch (bindingType) {
                case NULL:
                    statement.bindNull(index);
                    break;
                case LONG:
                    statement.bindLong(index, longArgs[index]);
                    break;
                case DOUBLE:
                    statement.bindDouble(index, doubleArgs[index]);
                    break;
                case STRING:
                    statement.bindString(index, stringArgs[index]);
                    break;
                case BLOB:
                    statement.bindBlob(index, blobArgs[index]);
                    break;
            }
        }
    }

    @Override
    public void bindDouble(int index, double value) {
        bindingTypes[index] = DOUBLE;
        doubleArgs[index] = value;
    }

    public void release() {
        synchronized (queryPool) {
            // The caller must not use this instance after release, since obtain may hand it to
            // another caller.
            queryPool.put(capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindLong(int index, long value) {
        bindingTypes[index] = LONG;
        longArgs[index] = value;
    }

}
