/*
 * A preference whose row hosts a group of chips next to a progress bar, laid out from
 * preference_chipgroup. Binding grabs both views, hides the progress bar, lets a subclass fill the
 * group through bindChips and then enables or disables the chips to match the preference. The view
 * fields stay null until the first bind, so the helpers that use them accept that case.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.preference.Preference;

import com.velrilix.bstore.R;
import com.velrilix.bstore.SettingsActivity;

import androidx.preference.PreferenceViewHolder;

public class ChipGroupPreference extends Preference {

    /**
     * Set on each bind and null before the first one.
     */
    public ViewGroup itemGroup;
    public ProgressBar progressBar;

    public ChipGroupPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setLayoutResource(R.layout.preference_chipgroup);
    }

    public ChipGroupPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_chipgroup);
    }

    public ChipGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_chipgroup);
    }

    public ChipGroupPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_chipgroup);
    }

    /**
     * Does nothing before the row is bound, since the bar is only looked up during binding.
     */
    public final void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Returns the hosting SettingsActivity's appId, or an empty string for any other context.
     */
    public final String getSettingsKey() {
        String preferencesName = "";
        if (getContext() instanceof SettingsActivity)
            return ((SettingsActivity) getContext()).appId;
        return preferencesName;
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout)holder.findViewById(android.R.id.widget_frame)).setLayoutParams(layoutParams);
        this.progressBar = (ProgressBar) holder.findViewById(R.id.progress_bar);
        // Runs on every bind, so any notifyChanged that rebinds the row also hides a progress bar
        // shown earlier.
        progressBar.setVisibility(View.INVISIBLE);

        this.itemGroup = (ViewGroup) holder.findViewById(R.id.preference_item);
        bindChips(itemGroup);

        // Brings the chips in line with the preference's own enabled state after they are created.
        setEnabled(itemGroup, isEnabled());
    }

    /**
     * Touches the group and its direct children only, not deeper descendants; a null group, as
     * before binding, is skipped.
     */
    static void setEnabled(ViewGroup group, boolean enabled) {
        if (group != null) {
            group.setEnabled(enabled);
            for (int i = 0; i < group.getChildCount(); ++i) {
                View v = group.getChildAt(i);
                v.setEnabled(enabled);
                v.setClickable(enabled);
            }
        }
    }

    /**
     * Hook for subclasses; the base row binds with an empty group.
     */
    public void bindChips(ViewGroup itemGroup) {
    }

}
