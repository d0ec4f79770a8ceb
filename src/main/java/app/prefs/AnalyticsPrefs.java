/*
 * Keeps boolean flags and long counters in a private preferences file. Both writers stage their
 * change on the one editor made in the constructor and then push it with apply, so later reads in
 * the same process see the new value at once.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AnalyticsPrefs {

    private Context context;
    private SharedPreferences prefs;
    private final boolean enabled = true;
    private SharedPreferences.Editor editor;
    private String pendingKey = null;



    public AnalyticsPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.calvenix.analytics", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private void saveChanges()
    {

            flush();
    }

    private static final void applyEditor(SharedPreferences.Editor editor)
    {
        editor.apply();
    }

    /**
     * A null prefs or key is only logged. Any exception from the read, such as a non-boolean value
     * stored under the key, yields false.
     */
    public boolean getFlag(String key) {

        if(prefs == null)
        {
            Log.e("Analytics", "Prefs is null");
        }

        if(key == null)
        {
            Log.e("Analytics", "key is null");
        }
        try {
            return prefs.getBoolean(key, false);
        }
        catch (Exception e)
        {
            Log.e("", "Exception in getBoolean",e);
            return false;
        }

    }

    public long getCount(String key) {

        return prefs.getLong(key, 0L);
    }

    /**
     * A missing key reads as 0, so the first call stores and returns 1.
     */
    public long incrementCount(String key)
    {
        long count = prefs.getLong(key, 0L);
        count++;
        editor.putLong(key, count);
        saveChanges();
        return count;
    }


    public void putFlag(String key, boolean value){
        editor.putBoolean(key, value);
        saveChanges();
    }


    public final void flush(){
        applyEditor(editor);
    }
}
