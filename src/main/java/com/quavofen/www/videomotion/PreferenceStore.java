/*
 * Stores one int and one boolean in a private SharedPreferences file named by the caller, under
 * the keys "key" and "booleanKey". The constructor creates a single editor that both setters use.
 * commit writes synchronously, so a get right after a set sees the new value.
 */
package com.quavofen.www.videomotion;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String prefName){
        this.context = context;
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void setKey(int key){
        editor.putInt("key", key);
        editor.commit();
    }

    public int getKey(){
        // Returns -1 until an int has been stored.
        int key = preferences.getInt("key", -1);
        return key;
    }


    public void setBooleanKey(boolean value){
        editor.putBoolean("booleanKey", value);
        editor.commit();
    }

    public boolean getBooleanKey(){
        boolean value = preferences.getBoolean("booleanKey", false);
        return value;
    }
}
