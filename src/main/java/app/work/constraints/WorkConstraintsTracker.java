/*
 * Combines seven constraint controllers and reports to a callback which work IDs have every
 * constraint satisfied. When a controller reports some IDs as met, each ID is rechecked against
 * all controllers, and only those free of every constraint are forwarded. IDs reported as not met
 * are forwarded unchanged. replace loads new work specs into every controller and reset clears
 * them. Every entry point holds one lock, so a report cannot interleave with a swap.
 */
package app.work.constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import work.Logger;

import controllers.BatteryChargingController;
import controllers.BatteryNotLowController;
import controllers.ConstraintController;
import controllers.NetworkConnectedController;
import controllers.NetworkMeteredController;
import controllers.NetworkNotRoamingController;
import controllers.NetworkUnmeteredController;
import controllers.StorageNotLowController;
import taskexecutor.TaskExecutor;

public class WorkConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {

    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    private final WorkConstraintsCallback callback;
    private final ConstraintController[] checkers;
    private final Object lock;

    public WorkConstraintsTracker(Context context, TaskExecutor taskExecutor, WorkConstraintsCallback callback) {
        // Controllers receive the application context rather than the caller's context.
        Context appContext = context.getApplicationContext();
        this.callback = callback;
        checkers = new ConstraintController[]{
                new BatteryChargingController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor)
        };
        lock = new Object();
    }

    @Override
    public void onConstraintMet(List list) {
        List<String> unconstrained = new ArrayList<String>();
        synchronized (lock) {
            for (String workId : (List<String>) list) {
                if (areAllConstraintsMet(workId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workId));
                    unconstrained.add(workId);
                }
            }
            if (callback != null) {
                callback.onAllConstraintsMet(unconstrained);
            }
        }
    }

    @Override
    public void onConstraintNotMet(List list) {
        synchronized (lock) {
            if (callback != null) {
                callback.onAllConstraintsNotMet(list);
            }
        }
    }

    public boolean areAllConstraintsMet(String workId) {
        // Java monitors are reentrant, so this is also safe when called from onConstraintMet while
        // the lock is already held. It stops at the first controller that constrains the ID.
        synchronized (lock) {
            for (ConstraintController checker : checkers) {
                if (checker.isWorkSpecConstrained(workId)) {
                    Logger.get().debug(TAG, String.format("Work %s constrained by %s",
                            workId, checker.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    public void replace(Iterable workSpecs) {
        synchronized (lock) {
            // detach callbacks while the tracked work specs are swapped
            for (ConstraintController checker : checkers) {
                checker.setCallback(null);
            }
            for (ConstraintController checker : checkers) {
                checker.replace(workSpecs);
            }
            // Callbacks are reattached only after every controller holds the new specs, so any
            // report reaches areAllConstraintsMet with a consistent set across controllers.
            for (ConstraintController checker : checkers) {
                checker.setCallback(this);
            }
        }
    }

    public void reset() {
        // Delegates reset to each controller under the same lock as replace.
        synchronized (lock) {
            for (ConstraintController checker : checkers) {
                checker.reset();
            }
        }
    }
}
