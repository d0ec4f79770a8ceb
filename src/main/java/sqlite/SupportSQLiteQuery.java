package sqlite;

/**
 * A simple query interface to provide bind arguments to a statement.
 */
public interface SupportSQLiteQuery {
	/**
	 * Returns the SQL query to compile.
	 *
	 * @return The SQL query to compile.
	 */
	String getSql();

	/**
	 * Binds the arguments of the query.
	 * 
	 * @param statement target statement
	 */
	void bindTo(SupportSQLiteProgram statement);

}
