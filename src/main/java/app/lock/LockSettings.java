/*
 * Builds a snapshot of the lock-screen settings by reading PreferenceStore once, in the
 * constructor. Values are stored twice: first under preference-oriented field names, then copied
 * at the end of the constructor into a second set of fields, so a later write to one name is not
 * seen through the other. The lock message depends on lockType and fingerPrint, so those are read
 * first. getDefaultMessage copies fingerprintEnabled back into fingerPrint before building a
 * message. The class is Serializable, and all of its fields are primitives, boxed values or
 * strings.
 */
package app.lock;

import android.content.Context;
import android.graphics.Color;

import com.calvenix.applock.R;

import app.prefs.PreferenceStore;

import java.io.Serializable;

public class LockSettings implements Serializable {

    public String background;
    public int backgroundBlackAlpha;
    public String coverType;
    /**
     * Animator resource id from getAnimResource, or 0 when the stored animation value is not
     * recognised.
     */
    public int showAnimRes;
    public int hideAnimRes;
    /**
     * Durations as parsed from their string preferences, with no unit conversion here.
     */
    public int showAnimMillis;
    public int hideAnimMillis;
    public int mainThemeColor;
    public String themeName;
    public boolean enabled;
    public String lockMessage;
    /**
     * A value of 2 selects the pattern wording in getDefaultLockMessage, and any other value
     * selects the PIN wording.
     */
    public int lockType;
    /**
     * The boxed Booleans are set with Boolean.valueOf in the constructor, so they are non-null
     * afterwards. getDefaultLockMessage and the alias copy unbox them and rely on that.
     */
    public Boolean fingerPrint;
    public Boolean vibrate;
    public String password;
    public int passwordType;
    public boolean timePasswordKey;
    public boolean passwordTransformation;
    public boolean randomPasswordKey;
    public int passwordColor;
    public String passwordBitmapNormal;
    public String passwordBitmapPress;
    public boolean passwordFullTintColor;
    public Boolean showThemeIcon;
    public Boolean showAppName;
    public boolean preventHideByRecentKey;
    public Boolean showCallerInfo;
    public Boolean customMessageEnabled;
    public String orientation;
    public boolean showDefaultIcon;

    public String pattern;
    public int patternType;
    public boolean visiblePattern;
    public int patternSize;
    public int patternColorRegular;
    public int patternColorError;
    public int patternColorSuccess;
    public int patternColorPath;
    public int patternSizePath;

    public boolean patternBound;
    public boolean patternScale;

    public String patternBitmapBtnDefault;
    public String patternBitmapBtnTouched;
    public String patternBitmapCircleDefault;
    public String patternBitmapCircleSelected;
    public String patternBitmapCircleRed;

    /**
     * Stored relock delay in seconds, read with the same key and default that LockManager uses. It
     * is package-private and not copied to any alias.
     */
    int delayTime;

    // The names LockService reads, copied at the end of the constructor from the fields above.
    public int backgroundAlpha, showAnimation, hideAnimation, themeColor, buttonStyle, patternStyle;
    public int patternColor, patternSelectedColor, patternWrongColor, patternLineColor, patternHighlightColor;
    public String cover, buttonNormalImage, buttonPressedImage, patternImageNormal, patternImageSelected,
            patternImageWrong, patternImageCircle, patternImageCircleSelected, patternImageBackground, patternImageCustom;
    public boolean fingerprintEnabled, tactileFeedback, customMessage, showThemeButton, passwordWithTime,
            invisiblePattern, ignoreSystemUi, buttonTint;

    /**
     * Every default below is a resource id or a literal colour, so the Context must be able to
     * resolve this app's resources.
     */
    public LockSettings(Context context) {

        // Both flags are fixed to true here rather than read from preferences.
        this.enabled = true;
        this.showDefaultIcon = true;

        // A fresh PreferenceStore is made per construction. Every value is read once, so a
        // LockSettings does not follow later preference changes.
        PreferenceStore preferenceStore = new PreferenceStore(context);
        this.lockType = preferenceStore.getLockType();
        // Read without a default, unlike the string values further down that use
        // getStringWithDefault.
        this.orientation = preferenceStore.getString(R.string.pref_key_orientation);
        this.vibrate = Boolean.valueOf(preferenceStore.getBoolean(R.string.pref_key_vibrate, R.bool.pref_def_vibrate));
        this.fingerPrint = Boolean.valueOf(preferenceStore.getBoolean(R.string.pref_key_finger_print, R.bool.pref_def_finger_print));
        this.customMessageEnabled = Boolean.valueOf(preferenceStore.getBoolean(R.string.pref_key_lock_message_customize, R.bool.pref_def_message_customize));
        // Needs lockType and fingerPrint to be set already, since getDefaultLockMessage reads
        // both; moving this line above them would unbox a null fingerPrint. With the custom option
        // off, the default wording is used, and with it on, the stored text.
        this.lockMessage = !customMessageEnabled.booleanValue() ? getDefaultLockMessage(context) : preferenceStore.getString(R.string.pref_key_lock_message);
        this.showThemeIcon = Boolean.valueOf(preferenceStore.getBoolean(R.string.pref_key_show_theme_icon, R.bool.pref_def_show_theme_icon));
        this.showAppName = Boolean.valueOf(preferenceStore.getBoolean(R.string.pref_key_show_app_name, R.bool.pref_def_show_app_name));

        this.showCallerInfo = Boolean.valueOf(preferenceStore.getBoolean(R.string.pref_key_show_caller_info, R.bool.pref_def_show_caller_info));
        this.preventHideByRecentKey = preferenceStore.getBoolean(R.string.pref_key_prevent_hide_locker_by_recent_key, R.bool.pref_def_prevent_hide_locker_by_recent_key);
        this.delayTime = preferenceStore.getParsedInt(R.string.pref_key_delay_time, R.string.pref_values_delay_lock_time_immediately);

        this.background = preferenceStore.getStringWithDefault(R.string.pref_key_background, R.string.pref_def_background);
        this.backgroundBlackAlpha = preferenceStore.getParsedInt(R.string.pref_key_background_black_alpha, R.string.pref_def_background_overlay);
        this.coverType = preferenceStore.getStringWithDefault(R.string.pref_key_cover_type, R.string.pref_val_cover_no_cover);
        // The show preference is mapped with entering true and the hide preference with entering
        // false, so each gets the in or out variant of its own chosen animation.
        this.showAnimRes = getAnimResource(context, preferenceStore.getStringWithDefault(R.string.pref_key_anim_show_type, R.string.pref_def_anim_show_type), true);
        this.showAnimMillis = preferenceStore.getParsedInt(R.string.pref_key_anim_show_millis, R.string.pref_def_anim_show_millis);
        this.hideAnimRes = getAnimResource(context, preferenceStore.getStringWithDefault(R.string.pref_key_anim_hide_type, R.string.pref_def_anim_hide_type), false);
        this.hideAnimMillis = preferenceStore.getParsedInt(R.string.pref_key_anim_hide_millis, R.string.pref_def_anim_hide_millis);
        // Colour preferences use getInt with a literal colour default instead of a resource id.
        // The default is white, except red for the error colour.
        this.mainThemeColor = preferenceStore.getInt(R.string.pref_key_color_main_theme, Color.WHITE);
        this.themeName = preferenceStore.getStringWithDefault(R.string.pref_key_theme_name, R.string.pref_def_theme_name);

        // The password and, further down, the pattern and bitmap paths are read without a default.
        this.password = preferenceStore.getString(R.string.pref_key_password);
        this.passwordType = preferenceStore.getParsedInt(R.string.pref_key_password_type, R.string.pref_def_password_type);
        this.randomPasswordKey = preferenceStore.getBoolean(R.string.pref_key_ramdom_password_key, R.bool.pref_def_random_password_key);
        this.passwordTransformation = preferenceStore.getBoolean(R.string.pref_key_password_transformation, R.bool.pref_def_password_transformation);
        this.timePasswordKey = preferenceStore.getBoolean(R.string.pref_key_time_password_key, R.bool.pref_def_time_password_key);
        this.passwordColor = preferenceStore.getInt(R.string.pref_key_password_color, Color.WHITE);
        this.passwordBitmapNormal = preferenceStore.getString(R.string.pref_key_password_bitmap_btn_normal);
        this.passwordBitmapPress = preferenceStore.getString(R.string.pref_key_password_bitmap_btn_press);
        this.passwordFullTintColor = preferenceStore.getBoolean(R.string.pref_key_password_is_full_tint_color, R.bool.pref_def_password_is_full_tint_color);

        this.pattern = preferenceStore.getString(R.string.pref_key_pattern);
        this.patternType = preferenceStore.getParsedInt(R.string.pref_key_pattern_type, R.string.pref_def_pattern_type);
        this.visiblePattern = preferenceStore.getBoolean(R.string.pref_key_visible_pattern, R.bool.pref_def_visible_pattern);
        this.patternSize = preferenceStore.getParsedInt(R.string.pref_key_pattern_size, R.string.pref_def_pattern_size);
        this.patternColorRegular = preferenceStore.getInt(R.string.pref_key_pattern_color_regular, Color.WHITE);
        this.patternColorError = preferenceStore.getInt(R.string.pref_key_pattern_color_error, Color.RED);
        this.patternColorSuccess = preferenceStore.getInt(R.string.pref_key_pattern_color_success, Color.WHITE);

        this.patternBitmapBtnDefault = preferenceStore.getString(R.string.pref_key_pattern_bitmap_btn_default);
        this.patternBitmapBtnTouched = preferenceStore.getString(R.string.pref_key_pattern_bitmap_btn_touched);
        this.patternBitmapCircleDefault = preferenceStore.getString(R.string.pref_key_pattern_bitmap_circle_default);
        this.patternBitmapCircleSelected = preferenceStore.getString(R.string.pref_key_pattern_bitmap_circle_selected);
        this.patternBitmapCircleRed = preferenceStore.getString(R.string.pref_key_pattern_bitmap_circle_red);
        this.patternColorPath = preferenceStore.getInt(R.string.pref_key_pattern_color_path, Color.WHITE);
        this.patternSizePath = preferenceStore.getParsedInt(R.string.pref_key_pattern_size_path, R.string.pref_def_pattern_size_path);

        this.patternBound = preferenceStore.getBoolean(R.string.pref_key_pattern_bound, R.bool.pref_def_pattern_bound);
        this.patternScale = preferenceStore.getBoolean(R.string.pref_key_pattern_scale, R.bool.pref_def_pattern_scale);

        // One assignment per alias, so changing backgroundBlackAlpha after construction, for
        // example, leaves backgroundAlpha as it was. fingerprintEnabled, tactileFeedback,
        // customMessage and showThemeButton unbox the Booleans set above.
        backgroundAlpha = backgroundBlackAlpha; cover = coverType; showAnimation = showAnimRes; hideAnimation = hideAnimRes;
        themeColor = mainThemeColor; fingerprintEnabled = fingerPrint; tactileFeedback = vibrate;
        customMessage = customMessageEnabled; showThemeButton = showThemeIcon; passwordWithTime = timePasswordKey;
        // invisiblePattern is the negation of visiblePattern: a visible pattern of true gives
        // false.
        invisiblePattern = !visiblePattern; buttonStyle = passwordType;
        buttonNormalImage = passwordBitmapNormal; buttonPressedImage = passwordBitmapPress; buttonTint = passwordFullTintColor;
        patternStyle = patternType; patternColor = patternColorRegular; patternSelectedColor = patternColorSuccess;
        // patternLineColor and patternHighlightColor both take patternColorPath. The selected
        // colour comes from the success colour and the wrong colour from the error colour.
        patternWrongColor = patternColorError; patternLineColor = patternColorPath; patternHighlightColor = patternColorPath;
        patternImageNormal = patternBitmapBtnDefault; patternImageSelected = patternBitmapBtnTouched;
        // The wrong-state image is the red circle bitmap, and patternImageCircle is the default
        // circle bitmap.
        patternImageWrong = patternBitmapCircleRed; patternImageCircle = patternBitmapCircleDefault;
        patternImageCircleSelected = patternBitmapCircleSelected;
    }

    /**
     * LockService's name for getLockMessage; fingerPrint follows fingerprintEnabled, which LockService
     * updates once the sensor is checked.
     */
    public String getDefaultMessage(Context context, boolean custom) {
        // Copies the alias back so a change made to fingerprintEnabled reaches
        // getDefaultLockMessage, which reads fingerPrint.
        fingerPrint = fingerprintEnabled;
        return getLockMessage(context, custom);
    }

    /**
     * Maps a stored animation value to an animator resource. entering true picks the entering variant and
     * false the leaving one, e.g. the slide-left value gives slide_in_left for true and
     * slide_out_left for false. Null or unrecognised values return 0.
     */
    private static int getAnimResource(Context context, String value, boolean entering) {
        // A null value falls straight through to 0.
        if (value != null) {
            // Each branch compares against a preference-value string resolved from resources, so
            // the stored value must equal it exactly, case included.
            if (value.equals(context.getString(R.string.pref_val_anim_slide_left))) {
                if (entering) {
                    return R.animator.slide_in_left;
                }
                return R.animator.slide_out_left;
            } else if (value.equals(context.getString(R.string.pref_val_anim_slide_right))) {
                if (entering) {
                    return R.animator.slide_in_right;
                }
                return R.animator.slide_out_right;
            } else if (value.equals(context.getString(R.string.pref_val_anim_slide_up))) {
                if (entering) {
                    return R.animator.slide_in_up;
                }
                return R.animator.slide_out_up;
            } else if (value.equals(context.getString(R.string.pref_val_anim_slide_down))) {
                if (entering) {
                    return R.animator.slide_in_down;
                }
                return R.animator.slide_out_down;
            } else if (value.equals(context.getString(R.string.pref_val_anim_fade))) {
                if (entering) {
                    return R.animator.fade_in;
                }
                return R.animator.fade_out;
            } else if (value.equals(context.getString(R.string.pref_val_anim_zoom))) {
                if (entering) {
                    return R.animator.zoom_in;
                }
                return R.animator.zoom_out;
            }
        }
        return 0;
    }

    /**
     * Example: lockType 2 with fingerPrint true gives the fingerprint-or-pattern text, and
     * lockType 0 with fingerPrint false gives the plain PIN text.
     */
    public String getDefaultLockMessage(Context context) {
        int messageId;
        if (this.lockType == 2) {
            if (this.fingerPrint.booleanValue()) {
                messageId = R.string.lockview_use_fingerprint_or_draw_unlock_pattern;
            } else {
                messageId = R.string.lockview_draw_pattern_to_unlock;
            }
        } else if (this.fingerPrint.booleanValue()) {
            messageId = R.string.lockview_use_fingerprint_or_enter_pin_to_unlock;
        } else {
            messageId = R.string.lockview_enter_pin_to_unlock;
        }
        return context.getResources().getString(messageId);
    }

    /**
     * With custom false, this returns the same message as getDefaultLockMessage.
     */
    public String getLockMessage(Context context, boolean custom) {
        if (!custom) {
            return getDefaultLockMessage(context);
        }
        // The custom text is read from a new PreferenceStore at call time, not from lockMessage,
        // so it reflects the latest stored message.
        return new PreferenceStore(context).getString(R.string.pref_key_lock_message);
    }
}
