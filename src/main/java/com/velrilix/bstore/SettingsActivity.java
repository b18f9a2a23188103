/*
 * Hosts a preferences screen chosen by the starting intent, whose extras name the XML resource,
 * the shared-preferences file and an app id. onCreate copies the name extras into public fields
 * before the fragment is created or restored. SettingsFragment then reads them back through its
 * activity to pick the file and inflate the screen. A result with request code 1 carries a chosen
 * account name, which is handed to the preference keyed settings_account.
 */
package com.velrilix.bstore;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.velrilix.preferences.AccountPreference;

public final class SettingsActivity extends AppCompatActivity {

    public String appId;
    /**
     * Null when the extra is absent; the fragment then keeps the preference manager's default
     * file.
     */
    public String preferencesName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which recreates a saved fragment and so runs onCreatePreferences.
        appId = getIntent().getStringExtra("appId");
        preferencesName = getIntent().getStringExtra("preferencesName");
        super.onCreate(savedInstanceState);
        // A restored state already holds the fragment, so adding it again here would stack a
        // second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingsFragment())
                .commit();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            SettingsFragment fragment =
                (SettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            AccountPreference preference = fragment.findPreference("settings_account");
            preference.setAccount(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        }
    }

    public static final class SettingsFragment extends PreferenceFragmentCompat {

        public SettingsFragment() {
        }

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            SettingsActivity activity = (SettingsActivity) getActivity();
            if (activity.preferencesName != null) {
                getPreferenceManager().setSharedPreferencesName(activity.preferencesName);
            }
            // A missing extra yields 0.
            int id = activity.getIntent().getIntExtra("preferencesResourceId", 0);
            // The activity itself is the preferences' context: they check for SettingsActivity.
            setPreferenceScreen(getPreferenceManager().inflateFromResource(activity, id, null));
        }
    }
}
