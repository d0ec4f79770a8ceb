/*
 * Holds the arguments of one ContentResolver query so that it can be built in one place and run
 * later; loadCursor runs it against the stored Context.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** One ContentResolver query, kept until it is run. */
public class MediaQuery {
    private final Context context;
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public MediaQuery(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.context = context;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    public Cursor loadCursor() {
        // Each call runs the query again and returns a new cursor that the caller owns and must
        // close; ContentResolver.query may return null.
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
