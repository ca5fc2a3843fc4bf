/*
 * Base for screens that name their layout and finish set-up in two abstract hooks. onCreate builds
 * the UserPreference from the default shared preferences, sets the layout from setLayoutResource,
 * and then calls onViewReady.
 */
package com.pelnorel.ui.base;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnorel.storage.UserPreference;

/**
 * Java, so that subclasses can use both `preference` and `getPreference()`.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private UserPreference preference;

    public abstract int setLayoutResource();

    public abstract void onViewReady();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onViewReady so that subclasses can read getPreference there.
        preference = new UserPreference(PreferenceManager.getDefaultSharedPreferences(this));
        setContentView(setLayoutResource());
        onViewReady();
    }

    public UserPreference getPreference() {
        return preference;
    }
}
