package com.calvenix.applock.ui.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calvenix.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoverViewsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void forceCloseCoverGoesHomeOnTapAndCompletesOnLongPress() {
        final boolean[] completed = {false};
        CoverForceCloseView cover = new CoverForceCloseView(context);
        cover.setMessage("Mail", true);
        cover.setListener(() -> completed[0] = true);
        assertEquals(context.getString(R.string.cover_app_stopped, "Mail"),
                ((TextView) cover.findViewById(R.id.cover_message)).getText().toString());

        cover.findViewById(R.id.cover_ok).performClick();
        Intent home = shadowOf(context).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(completed[0]);

        cover.findViewById(R.id.cover_ok).performLongClick();
        assertTrue(completed[0]);
    }

    @Test
    public void fingerprintCoverCompletesOnlyOnLongPress() {
        final boolean[] completed = {false};
        CoverFingerprintView cover = new CoverFingerprintView(context);
        cover.setListener(() -> completed[0] = true);

        cover.findViewById(R.id.cover_fingerprint).performClick();
        assertFalse(completed[0]);
        assertEquals(context.getString(R.string.cover_fingerprint_not_recognized),
                ((TextView) cover.findViewById(R.id.cover_hint)).getText().toString());

        cover.findViewById(R.id.cover_fingerprint).performLongClick();
        assertTrue(completed[0]);
    }
}
