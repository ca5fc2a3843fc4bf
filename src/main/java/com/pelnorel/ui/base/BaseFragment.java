/*
 * Base for fragments. onAttach builds a UserPreference from the default shared preferences,
 * onCreateView inflates the layout from setLayoutResource and keeps it, and onViewCreated calls
 * onViewReady, so subclasses find both the preference and the view ready there.
 */
package com.pelnorel.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelnorel.storage.UserPreference;

/**
 * Java, so that subclasses can use both `preference`/`rootView` and their getters. The view is
 * inflated once per instance; onViewReady runs each time it is attached again.
 */
public abstract class BaseFragment extends Fragment {

    private UserPreference preference;
    private View rootView;

    public abstract int setLayoutResource();

    public abstract void onViewReady();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rebuilt on every attach, so getPreference returns null before the first onAttach.
        preference = new UserPreference(PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later onCreateView returns the same view with its current contents instead of
        // inflating a new one.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(setLayoutResource(), container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }

    public UserPreference getPreference() {
        return preference;
    }

    public View getRootView() {
        return rootView;
    }
}
