/*
 * A list preference offering two release channels, with the stable and beta labels set in code by
 * every constructor instead of from XML arrays.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.velrilix.bstore.R;

public class ChannelsListPreference extends ListPreference {

    public ChannelsListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setChannelEntries();
    }

    public ChannelsListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChannelEntries();
    }

    public ChannelsListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChannelEntries();
    }

    public ChannelsListPreference(Context context) {
        super(context);
        setChannelEntries();
    }

    public final void setChannelEntries() {
        CharSequence[] entries = {getContext().getString(R.string.stable_version), getContext().getString(R.string.beta_version)};
        // Values pair with the labels by index: stable stores an empty string and beta stores
        // "beta", so an unset or empty value reads as stable.
        CharSequence[] entryValues = {"", "beta"};
        setEntries(entries);
        setEntryValues(entryValues);
    }
}
