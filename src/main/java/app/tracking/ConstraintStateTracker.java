package app.tracking;

import android.content.Context;

import constraints.ConstraintListener;
import work.Logger;
import tasks.TaskExecutor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for constraint trackers.  This handles storing the internal collection
 * of listeners and also supplies {@link #setState(Object)}, which only notifies the
 * listeners when the state actually changes.
 *
 * <p/>
 *
 * The initial state is fetched when the first listener is added.
 */
public abstract class ConstraintStateTracker {
    protected final Context context;
    protected final TaskExecutor taskExecutor;

    private static final String TAG = Logger.makeTag("ConstraintTracker");

    Object state;

    private final Object lock = new Object();
    /**
     * LinkedHashSet ignores duplicate listeners and keeps insertion order, which is also the
     * notification order.
     */
    private final Set listeners = new LinkedHashSet();

    ConstraintStateTracker(Context context, TaskExecutor taskExecutor) {
        // The application context is kept so the tracker does not hold on to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    /**
     * A duplicate listener is ignored. The first listener fetches the initial state and starts
     * tracking. Every new listener then gets the current state at once, on the calling thread,
     * while the lock is held.
     */
    public void addListener(ConstraintListener listener) {
        synchronized (lock) {
            if (listeners.add(listener)) {
                if (listeners.size() == 1) {
                    state = createInitialState();
                    Logger.get().debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), state));
                    onStartTracking();
                }
                listener.onConstraintChanged(state);
            }
        }
    }

    /**
     * Removes a listener using this tracker.
     *
     * @param listener The listener to remove.
     */
    public void removeListener(ConstraintListener listener) {
        synchronized (lock) {
            // Tracking stops only when the last listener leaves. Removing an unknown listener does
            // nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                onStopTracking();
            }
        }
    }

    /**
     * Sets the {@code state} held by the tracker.
     *
     * @param newState The state to set the tracker to.
     */
    public void setState(final Object newState) {
        synchronized (lock) {
            // An unchanged state notifies no one: same reference, both null, or equal.
            if (state == newState || (state != null && state.equals(newState))) {
                return;
            }
            state = newState;
            // Listeners are copied on every state change so the executor works on a snapshot.
            final List listenersList = new ArrayList(listeners);
            // Notification runs later on the background executor, not on the caller's thread.
            taskExecutor.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (ConstraintListener listener : (List<ConstraintListener>) listenersList) {
                        listener.onConstraintChanged(newState);
                    }
                }
            });
        }
    }

    /**
     * @return The initial state of the tracker.
     */
    public abstract Object createInitialState();

    /**
     * Begin tracking state changes here.
     */
    public abstract void onStartTracking();

    /**
     * Stop tracking state changes here.
     */
    public abstract void onStopTracking();
}
