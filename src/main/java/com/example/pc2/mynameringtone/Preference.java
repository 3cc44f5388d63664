/*
 * Wraps one private SharedPreferences file named MyNameRingPref. The typed setters commit each
 * write synchronously, and the getters fall back to false, 0 or null when a key is missing.
 */
package com.example.pc2.mynameringtone;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference
{
    private static final String PREF_NAME = "MyNameRingPref";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public Preference(Context context)
    {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the life of the object and reused by every setter and by
        // clearPrefrence.
        editor = pref.edit();
    }

    public void setBoolean(String key, Boolean bValue)
    {
        editor.putBoolean(key, bValue);
        // commit() writes the change to storage before it returns.
        editor.commit();
    }

    public Boolean getBoolean(String key)
    {
        return pref.getBoolean(key, false);
    }

    public void setInteger(String key, Integer iValue)
    {
        editor.putInt(key, iValue);
        editor.commit();
    }

    public Integer getInteger(String key)
    {
        return pref.getInt(key, 0);
    }

    public void setString(String key, String sValue)
    {
        editor.putString(key, sValue);
        editor.commit();
    }

    public String getString(String key)
    {
        return pref.getString(key, null);
    }

    /**
     * Returns defValue instead of null when the key is absent.
     */
    public String getString(String key, String defValue)
    {
        return pref.getString(key, defValue);
    }

    public void clearPrefrence()
    {
        editor.clear();
        editor.commit();
    }
}
