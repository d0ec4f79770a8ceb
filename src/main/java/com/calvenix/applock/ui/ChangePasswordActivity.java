/*
 * Builds either a pattern grid or a PIN keypad with its digit display, chosen by options.lockType.
 * Both feed onEntered, which holds the first entry in firstEntry until a second one arrives. A
 * matching second entry is written by save, which then finishes the activity. A mismatch clears
 * firstEntry and shows the mismatch title. A PIN is taken once PIN_LENGTH digits are typed, and
 * patterns shorter than PATTERN_MIN_CELLS are refused before they reach onEntered.
 */
package com.calvenix.applock.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.PasswordTextView;
import com.calvenix.applock.lock.PasswordView;
import com.calvenix.applock.lock.PatternView;

import java.util.List;

import app.lock.LockSettings;
import app.prefs.PreferenceStore;

/**
 * Sets the PIN (lockType 1) or the pattern (lockType 2, on a patternSize grid) given by the
 * LockService.EXTRA_OPTIONS extra, or the stored type without it. The new value is entered twice;
 * a mismatch starts over. On a match it is stored in the form LockService compares
 * (pref_key_password / pref_key_pattern, with pref_key_pattern_size) with pref_key_lock_type, and
 * the result is RESULT_OK; leaving earlier gives RESULT_CANCELED.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * A PIN entry is handed over as soon as the display holds this many digits.
     */
    static final int PIN_LENGTH = 4;
    /**
     * The fewest cells a pattern may use; for example, a three-cell stroke is rejected with the
     * too-short title and a short Wrong display.
     */
    static final int PATTERN_MIN_CELLS = 4;

    private LockSettings options;
    private TextView titleView;
    private PasswordTextView passwordTextView;
    private PatternView patternView;
    /**
     * Null while waiting for the first entry; holds that entry while waiting for its confirmation.
     */
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        options = (LockSettings) getIntent().getSerializableExtra(LockService.EXTRA_OPTIONS);
        if (options == null) {
            // Without the extra, a LockSettings built from this context supplies the grid size and
            // colors as well as the type.
            options = new LockSettings(this);
        }
        titleView = findViewById(R.id.tv_change_password_title);
        ViewGroup container = findViewById(R.id.layout_change_password_container);
        LayoutInflater inflater = getLayoutInflater();
        // Every lockType other than 2 gets the PIN keypad.
        if (options.lockType == 2) {
            inflater.inflate(R.layout.view_lock_pattern, container, true);
            patternView = container.findViewById(R.id.patternView);
            patternView.setSize(options.patternSize);
            patternView.applyTheme(options.themeColor, options.themeColor, options.themeColor,
                    options.patternWrongColor, options.themeColor);
            patternView.setOnPatternListener(new PatternCallbacks());
            titleView.setText(R.string.change_password_draw_pattern);
        } else {
            ViewGroup info = findViewById(R.id.layout_change_password_info);
            inflater.inflate(R.layout.view_lock_number_textview, info, true);
            passwordTextView = info.findViewById(R.id.passwordTextView);
            passwordTextView.configure(PIN_LENGTH, false, options.themeColor);
            // Inflating with attachToRoot false returns the PasswordView itself rather than the
            // container, so the cast holds; the view is then added by hand.
            PasswordView keypad = (PasswordView) inflater.inflate(R.layout.view_lock_number, container, false);
            container.addView(keypad);
            keypad.applyButtonStyle(0, null, null, options.themeColor, false);
            keypad.setButtonColor(options.themeColor);
            keypad.setListener(new PasswordCallbacks());
            titleView.setText(R.string.change_password_enter_pin);
        }
    }

    /** First entry: ask again. Second: store on a match, else start over. */
    private void onEntered(String entry) {
        if (firstEntry == null) {
            firstEntry = entry;
            titleView.setText(options.lockType == 2 ? R.string.change_password_confirm_pattern
                    : R.string.change_password_confirm_pin);
        } else if (firstEntry.equals(entry)) {
            // A match saves, which finishes the activity. The pattern reset below still runs once
            // before the screen closes.
            save(entry);
        } else {
            firstEntry = null;
            titleView.setText(R.string.change_password_mismatch);
            if (patternView != null) {
                patternView.setDisplayMode(PatternView.PatternDisplayMode.Wrong);
                patternView.clearAfterDelay(600);
            }
            return;
        }
        // Reached after a first entry and after a saved match. The mismatch path returns earlier
        // so that its Wrong display can clear itself after 600 ms.
        if (patternView != null) {
            patternView.reset();
        }
    }

    private void save(String entry) {
        PreferenceStore store = new PreferenceStore(this);
        if (options.lockType == 2) {
            store.put(R.string.pref_key_pattern, entry).apply();
            store.put(R.string.pref_key_pattern_size, String.valueOf(options.patternSize)).apply();
        } else {
            store.put(R.string.pref_key_password, entry).apply();
        }
        // The lock type is written after the PIN or pattern it refers to is already in place.
        store.put(R.string.pref_key_lock_type, options.lockType).apply();
        Toast.makeText(this, R.string.change_password_saved, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    private class PasswordCallbacks implements PasswordView.PasswordListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onDigitPressed(String d) {
            passwordTextView.append(d.charAt(0));
            String text = passwordTextView.getText();
            // For example, typing 7 after 123 gives 1237; that reaches PIN_LENGTH and is taken as
            // one entry.
            if (text.length() >= PIN_LENGTH) {
                // The display is cleared before onEntered runs. The flag is true only for a
                // confirmation that differs from the first entry, for example 1234 followed by
                // 1243.
                passwordTextView.clear(firstEntry != null && !firstEntry.equals(text));
                onEntered(text);
            }
        }

        @Override
        public void onBackPressed() {
            // Removes only the last digit, and firstEntry is left as it is.
            passwordTextView.deleteLast();
        }

        @Override
        public void onBackLongPressed() {
            passwordTextView.clear(false);
        }
    }

    private class PatternCallbacks implements PatternView.PatternListener {
        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternProgress(List<PatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            // A too-short pattern leaves firstEntry untouched, so a pending first entry still
            // waits for its confirmation.
            if (pattern.size() < PATTERN_MIN_CELLS) {
                titleView.setText(R.string.change_password_pattern_too_short);
                patternView.setDisplayMode(PatternView.PatternDisplayMode.Wrong);
                patternView.clearAfterDelay(600);
                return;
            }
            onEntered(patternView.getPatternString());
        }
    }
}
