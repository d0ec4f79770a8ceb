/*
 * Declares a callback that takes a context, a work id and data, and returns a j6.a_2.
 */
package work;

import android.content.Context;

import java.util.UUID;

public interface ProgressUpdater {

    j6.a_2 updateProgress(Context context, UUID id, n1.e_2 data);
}
