/*
 * Shows the about page, where each row opens an external action: an email chooser, a contact page,
 * the store listing for rating, the change log or the license screen. onClick dispatches on the
 * clicked view's id. The rate row records a click time in rateClickTime and a press count in
 * AnalyticsPrefs. onActivityResult compares the elapsed time against a 7000 ms threshold to decide
 * whether to mark main_rated.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.OpenSourceLicenseActivity;

import java.util.List;

import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;
import app.prefs.ChangeLog;
import util.PageOpener;

public class MoreFragment extends Fragment implements View.OnClickListener {
    public static String facebookPageId = "YOUR_FACEBOOK_PAGE_ID";
    /**
     * Set only after the store page is started; onActivityResult measures the elapsed time from
     * it.
     */
    public long rateClickTime;
    /**
     * Captured from getActivity() in onCreateView; onClick and the toast use it.
     */
    private Context context;

    private RelativeLayout emailLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout rateLayout;
    private RelativeLayout localizationLayout;
    private RelativeLayout changeLogLayout;
    private RelativeLayout openSourceLicenseLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MoreFragment", "onActivityResult");

        // Example: a result arriving 10000 ms after the click marks main_rated; one after 2000 ms
        // shows the rate-please toast. With no click recorded, rateClickTime is 0, so any 666
        // result counts as rated.
        if (requestCode == 666) {
            if (System.currentTimeMillis() - rateClickTime > 7000) {
                (new AnalyticsPrefs(getActivity())).putFlag("main_rated", true);
            } else {
                Toast.makeText(context, R.string.please_take_a_moment_to_rate_it, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.layout_email:
                // Email row: a message/rfc822 send intent addressed to application_email, offered
                // through a chooser with empty subject and body.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.application_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.setType("message/rfc822");
                intent = Intent.createChooser(emailIntent,
                        "Choose an Email client :");
                startActivityForResult(intent, 500);
                break;
            case R.id.layout_contact:
                // The contact row opens the page for facebookPageId through PageOpener.
                PageOpener.openPage(getActivity(), facebookPageId);
                break;
            case R.id.layout_rate:
                try {
                    AnalyticsPrefs appPreferences = new AnalyticsPrefs(context);
                    // Each press increments press_rate_button; from the eighth press on,
                    // main_rated is set even without a result.
                    long count = appPreferences.incrementCount("press_rate_button");
                    if (count > 7) {
                        appPreferences.putFlag("main_rated", true);
                    }
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    List<ResolveInfo> otherApps = getActivity().getPackageManager().queryIntentActivities(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    // Starts only when some activity handles the market URI; with none, the press
                    // does nothing visible. The activity, not this fragment, starts it with code
                    // 666.
                    if (otherApps.size() >= 1) {
                        getActivity().startActivityForResult(intent, 666);
                        rateClickTime = System.currentTimeMillis();
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.layout_localization:
                try {
                    // Localization row: the same chooser as the email row, but with a prefilled
                    // subject and body, inside a try so a failure only logs.
                    Intent emailIntent2 = new Intent(Intent.ACTION_SEND);
                    emailIntent2.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.application_email)});
                    emailIntent2.putExtra(Intent.EXTRA_SUBJECT, "I want to contribute to localization");
                    emailIntent2.putExtra(Intent.EXTRA_TEXT, "Thank for your support.\nPlease let me know: \n - Which language can you translate to?" +
                            "\n\n\nDo you want to translate to a new language (1) or an old one(2)?" +
                            "\n\n\nWe will reply to you soon"
                    );
                    emailIntent2.setType("message/rfc822");
                    intent = Intent.createChooser(emailIntent2,
                            "Choose an Email client :");
                    startActivityForResult(intent, 500);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.layout_change_log:
                ChangeLog cl = new ChangeLog(context);
                cl.show(true);
                break;
            case R.id.layout_open_source_license:
                intent = new Intent(context, OpenSourceLicenseActivity.class);
                startActivityForResult(intent, 500);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        context = getActivity();

        emailLayout = rootView.findViewById(R.id.layout_email);
        emailLayout.setOnClickListener(this);

        contactLayout = rootView.findViewById(R.id.layout_contact);
        // The contact row is hidden unless isContactAvailable returns true; its click listener is
        // set either way.
        if (AppUtils.isContactAvailable(context)) {
            contactLayout.setVisibility(View.VISIBLE);
        } else {
            contactLayout.setVisibility(View.GONE);
        }
        contactLayout.setOnClickListener(this);

        rateLayout = rootView.findViewById(R.id.layout_rate);
        rateLayout.setOnClickListener(this);

        localizationLayout = rootView.findViewById(R.id.layout_localization);
        localizationLayout.setOnClickListener(this);

        changeLogLayout = rootView.findViewById(R.id.layout_change_log);
        changeLogLayout.setOnClickListener(this);

        openSourceLicenseLayout = rootView.findViewById(R.id.layout_open_source_license);
        openSourceLicenseLayout.setOnClickListener(this);

        return rootView;
    }
}
