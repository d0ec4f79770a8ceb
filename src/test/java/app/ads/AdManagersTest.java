/*
 * Robolectric tests of ad gating for the banner, interstitial and rewarded managers and for the ad
 * row in the app list. Each is checked with and without the subscription preference, and the
 * banner also against the dont_show_ads flag. The helpers build fresh managers or adapters on one
 * activity, then idle the main looper so that posted load callbacks run before anything is
 * checked. Preferences written in one step stay in place for the later steps of the same test, so
 * the order of assertions inside a test matters.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.applist.AppListAdapter;
import app.prefs.AnalyticsPrefs;
import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Counts the child views added to a new container once the looper has run; a shown banner is
     * one child.
     */
    private int bannersShown() {
        RelativeLayout container = new RelativeLayout(activity);
        new AdBannerManager(activity, container);
        shadowOf(Looper.getMainLooper()).idle();
        return container.getChildCount();
    }

    @Test
    public void bannerShowsUnlessProOrTurnedOff() {
        assertEquals(1, bannersShown());
        new PreferenceStore(activity).putBoolean(R.string.pref_key_current_subscription, true).apply();
        assertEquals(0, bannersShown());
        // The subscription is cleared before the flag is set, so the final zero comes only from
        // dont_show_ads.
        new PreferenceStore(activity).putBoolean(R.string.pref_key_current_subscription, false).apply();
        new AnalyticsPrefs(activity).putFlag("dont_show_ads", true);
        assertEquals(0, bannersShown());
    }

    /** Which of the constructions (1-based) got an ad loaded. */
    private List<Integer> interstitialsLoaded(int constructions) {
        List<Integer> loaded = new ArrayList<>();
        for (int i = 1; i <= constructions; i++) {
            // Logs are reset on each round, so an InterstitialAds log line counts only for this
            // construction's showAd.
            ShadowLog.reset();
            InterstitialAdManager manager = new InterstitialAdManager(activity);
            manager.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            manager.showAd();
            if (!ShadowLog.getLogsForTag("InterstitialAds").isEmpty()) loaded.add(i);
        }
        return loaded;
    }

    @Test
    public void interstitialOnlyPastFiveOnMultiplesOfThreeAndNotForPro() {
        // Of constructions 1 to 10, the 3rd is not past five, while the 6th and 9th are past five
        // and multiples of three.
        assertEquals(List.of(6, 9), interstitialsLoaded(10));
        // Counting carries on, so the next two are the 11th and 12th. The 12th would qualify, so
        // the empty result shows that the subscription blocks it.
        new PreferenceStore(activity).putBoolean(R.string.pref_key_current_subscription, true).apply();
        assertEquals(List.of(), interstitialsLoaded(2)); // 11 and 12
    }

    @Test
    public void rewardedAdLoadsShowsAndRewards() {
        RewardedAdManager manager = new RewardedAdManager(activity);
        List<String> events = new ArrayList<>();
        manager.setListener(new RewardedAdManager.RewardedAdListener() {
            public void onCompleted() { events.add("completed"); }
            public void onAdFailedToLoad() { events.add("failed"); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdLoaded() { events.add("loaded"); }
        });
        assertFalse(manager.show());
        manager.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isLoaded());
        assertTrue(manager.show());
        shadowOf(Looper.getMainLooper()).idle();
        // Callbacks must come in the order loaded, completed, closed, and a shown ad must no
        // longer count as loaded.
        assertEquals(List.of("loaded", "completed", "closed"), events);
        assertFalse(manager.isLoaded());
    }

    /** View types of the app list once loaded; 4 is the ad row. */
    private List<Integer> appListRowTypes(boolean adExpected) throws Exception {
        // Four launcher entries are registered so the loaded list has app rows to count.
        for (String app : new String[]{"a", "b", "c", "d"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + app;
            info.activityInfo.name = "com.example." + app + ".Main";
            info.nonLocalizedLabel = app;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        AppListAdapter adapter = new AppListAdapter(activity, new RecyclerView(activity), null);
        adapter.startLoading();
        List<Integer> types = new ArrayList<>();
        // Loading runs off the main thread, so each round sleeps to let the worker finish and then
        // idles the looper to deliver its results. The loop gives up after 100 rounds, about 5 s.
        for (int i = 0; i < 100 && (types.size() <= 3 || adExpected && !types.contains(4)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            types.clear();
            // Starting after the notice and header rows leaves only app rows and ad rows.
            for (int p = adapter.countActiveNotices() + adapter.countHeaderItems(); p < adapter.getItemCount(); p++) {
                types.add(adapter.getItemViewType(p));
            }
        }
        return types;
    }

    @Test
    public void appListGetsOneAdRowUnlessPro() throws Exception {
        List<Integer> types = appListRowTypes(true);
        assertEquals(1, types.stream().filter(t -> t == 4).count());
        new PreferenceStore(activity).putBoolean(R.string.pref_key_current_subscription, true).apply();
        // With the subscription set, no ad row is awaited, so polling stops once more than three
        // rows show.
        assertFalse(appListRowTypes(false).contains(4));
    }
}
