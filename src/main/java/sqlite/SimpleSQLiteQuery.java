package sqlite;

/**
 * A SupportSQLiteQuery built from a SQL string and optional bind arguments.
 */
public final class SimpleSQLiteQuery implements SupportSQLiteQuery {
    private final String query;
    private final Object[] bindArgs;

	/**
	 * Creates a SimpleSQLiteQuery without any arguments.
	 *
	 * @param query The query to run.
	 */
	public SimpleSQLiteQuery(String query) {
		this(query, null);
	}

	/**
	 * Float and all integral wrappers are widened, so only double, long, blob, string and null
	 * reach the program. Any other type, such as Character, throws.
	 */
	private static void bindArgument(SupportSQLiteProgram program, int index, Object arg) {
		if (arg == null) {
			program.bindNull(index);
		} else if (arg instanceof byte[]) {
			program.bindBlob(index, (byte[]) arg);
		} else if (arg instanceof Float) {
			program.bindDouble(index, (Float) arg);
		} else if (arg instanceof Double) {
			program.bindDouble(index, (Double) arg);
		} else if (arg instanceof Long) {
			program.bindLong(index, (Long) arg);
		} else if (arg instanceof Integer) {
			program.bindLong(index, (Integer) arg);
		} else if (arg instanceof Short) {
			program.bindLong(index, (Short) arg);
		} else if (arg instanceof Byte) {
			program.bindLong(index, (Byte) arg);
		} else if (arg instanceof String) {
			program.bindString(index, (String) arg);
		} else if (arg instanceof Boolean) {
			// Booleans are bound as longs, 1 for true and 0 for false.
			Boolean bool = (Boolean) arg;
			program.bindLong(index, bool ? 1 : 0);
		} else {
			throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
					+ " Supported types: null, byte[], float, double, long, int, short, byte," + " string");
		}
	}

	/**
	 * Bind the given argument into the given program at the given index.
	 *
	 * @param program The program to update.
	 * @param bindArgs The args to bind.
	 */
	public static void bindAll(SupportSQLiteProgram program, Object[] bindArgs) {
		// A null array binds nothing.
		if (bindArgs == null) {
			return;
		}
		int limit = bindArgs.length;
		for (int i = 0; i < limit; i++) {
			Object arg = bindArgs[i];
			// Bind indices are 1-based: bindArgs[0] goes to index 1.
			bindArgument(program, i + 1, arg);
		}
	}

	@Override
	public String getSql() {
		return query;
	}

	@Override
	public void bindTo(SupportSQLiteProgram statement) {
		bindAll(statement, bindArgs);
	}

	/**
	 * Creates a query with the given query string and arguments to bind.
	 *
	 * @param query The query to run.
	 * @param bindArgs The args to bind.
	 */
	public SimpleSQLiteQuery(String query, Object[] bindArgs) {
		this.query = query;
		// The array is stored as given; later changes to it affect bindTo.
		this.bindArgs = bindArgs;
	}
}
