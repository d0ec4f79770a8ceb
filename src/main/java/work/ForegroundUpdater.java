/*
 * Declares a callback that takes a context, a work id and foreground info, and returns a j6.a_2.
 */
package work;

import android.content.Context;

import java.util.UUID;

public interface ForegroundUpdater {

    j6.a_2 updateForeground(Context context, UUID id, androidx.work.b_2 foregroundInfo);
}
