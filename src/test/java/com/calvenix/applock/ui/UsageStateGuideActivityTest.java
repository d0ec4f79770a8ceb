/*
 * One test builds the usage access guide, checks that its intro text contains the app's name, then
 * advances the main looper clock five seconds. By then the activity is expected to have finished
 * by itself.
 */
package com.calvenix.applock.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calvenix.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UsageStateGuideActivityTest {

    @Test
    public void guideNamesThisAppAndClosesByItself() {
        UsageStateGuideActivity activity = Robolectric.buildActivity(UsageStateGuideActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.txt_introduce)).getText().toString();
        assertTrue(text, text.contains(activity.getString(R.string.application_name)));
        // idleFor runs tasks posted with delays of up to five seconds; a longer delay in the
        // activity would leave it open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
    }
}
