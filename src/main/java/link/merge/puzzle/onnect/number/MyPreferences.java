/*
 * Thin wrapper that reads and writes string and boolean values in the private "my_preferences"
 * SharedPreferences file of the held context, reopening that file on every call.
 */
package link.merge.puzzle.onnect.number;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences
{
    private Context context;

    public MyPreferences(Context context) {
        this.context = context;
    }

    public void setPreferenceValue(String key, String value)
    {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE).edit();
        // commit() persists synchronously on the calling thread, unlike apply(), and its boolean
        // result is ignored.
        editor.putString(key, value).commit();
    }

    public void setPreferenceValue(String key, boolean value)
    {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value).commit();
    }

    public String getPreferenceValue(String key, String defaultVal)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        // Returns defaultVal when the key is absent; a key stored under another type makes
        // SharedPreferences throw ClassCastException.
        return sharedPreferences.getString(key, defaultVal);
    }

    public boolean getPreferenceValue(String key, boolean defaultVal)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultVal);
    }
}
