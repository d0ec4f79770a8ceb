/*
 * Checks the icon screens through the package manager's enabled state for the launcher aliases.
 * Hiding the icon is refused until another entrance has been tried, and a widget tap counts as
 * one. Picking Calculator in the shortcut dialog enables the Cal alias and disables the plain one.
 */
package com.calvenix.applock.ui;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.MonitorService;
import com.calvenix.applock.receivers.LockWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Hiding the launcher icon (below Q) and disguising it as Calculator or Clock (Q and up). */
@RunWith(RobolectricTestRunner.class)
public class LauncherIconTest {

    /**
     * Returns the enabled setting of an alias component under this app's package.
     */
    private int state(String alias) {
        return context().getPackageManager().getComponentEnabledSetting(new ComponentName(context().getPackageName(), alias));
    }

    @Test
    public void hidingNeedsAnotherEntranceFirstAndTheWidgetIsOne() {
        setUp("1234");
        ActivityController<HideIconActivity> controller = Robolectric.buildActivity(HideIconActivity.class).setup();
        HideIconActivity activity = controller.get();
        activity.findViewById(R.id.layout_state).performClick();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_state)).isChecked());
        // An alias no one has touched reports the default state, not ENABLED, so the test only
        // checks that it is not disabled.
        assertTrue(state("com.calvenix.applock.MainActivityAlias") != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        // the home-screen widget: a tap turns locking on and counts as tried
        new LockWidgetProvider().onReceive(context(), new Intent(context(), LockWidgetProvider.class).setAction(LockWidgetProvider.ACTION_TOGGLE));
        // Tapping the widget while locking is off starts MonitorService.
        assertEquals(MonitorService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // Resuming makes the screen read the tried flag again, so the widget row shows it as
        // already tried.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.already_tried), ((TextView) activity.findViewById(R.id.txt_widget_had_tried)).getText().toString());
        activity.findViewById(R.id.layout_state).performClick();
        // With an entrance tried, the same tap now disables the launcher alias.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.calvenix.applock.MainActivityAlias"));
    }

    @Test
    public void theCalculatorDisguiseSwitchesTheLauncherAlias() {
        setUp("1234");
        ChangeAppIconActivity activity = Robolectric.buildActivity(ChangeAppIconActivity.class).setup().get();
        activity.findViewById(R.id.layoutCal).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.shortcuts_recycler);
        // Measures and lays out the list by hand so that view holders exist; a 4000 px height is
        // meant to bind every row, since findViewHolderForAdapterPosition returns null for rows
        // that aren't laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Clicks only the row whose name matches the calculator string.
            if (activity.getString(R.string.calculator).contentEquals(((TextView) row.findViewById(R.id.txtName)).getText())) row.performClick();
        }
        // Idles so that work the row click posts runs before the component states are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("com.calvenix.applock.MainActivityAlias.Cal"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.calvenix.applock.MainActivityAlias"));
        // The Calculator switch on the screen reflects the new choice.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_cal)).isChecked());
    }
}
