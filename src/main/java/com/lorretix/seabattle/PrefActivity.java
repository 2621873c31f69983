package com.lorretix.seabattle;

import android.preference.PreferenceActivity;

import java.util.List;

/**
 * Settings: two headers, game settings and the AI level, each opening PrefFragment with its
 * "key_xml" extra.
 */
public class PrefActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PrefFragment.class.getName().equals(fragmentName);
    }
}
