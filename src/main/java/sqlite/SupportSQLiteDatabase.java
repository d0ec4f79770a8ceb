package sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

/**
 * An interface to map a subset of the
 * {@link android.database.sqlite.SQLiteDatabase} APIs.
 */
public interface SupportSQLiteDatabase extends Closeable {

	/**
	 * Compiles the given SQL into a statement.
	 * 
	 * @param sql compile statement
	 * @return the compiled statement
	 */
	SupportSQLiteStatement compileStatement(String sql);

	/**
	 * As with SQLiteDatabase, each begin needs a matching endTransaction. Work is kept only if
	 * setTransactionSuccessful was called before the end.
	 */
	void beginTransaction();

	void endTransaction();

	void setTransactionSuccessful();

	void execSQL(String sql);

	void execSQL(String sql, Object[] bindArgs);

	Cursor query(String query);

	Cursor query(SupportSQLiteQuery query);

	Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

	boolean inTransaction();

	boolean isOpen();

	String getPath();

	/**
	 * Raw List; the element type is not fixed here.
	 */
	List getAttachedDbs();
}
