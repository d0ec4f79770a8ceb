package android.support.v7.preference;

public abstract class PreferenceFragmentCompatFix extends androidx.preference.PreferenceFragmentCompat {}
