/*
 * Keeps one account name as a persisted string preference and shows it as the summary, with a
 * not-set text until a value arrives. Tapping the entry starts account selection: from API 23 the
 * system account chooser is launched through the hosting SettingsActivity with request code 1, and
 * below that a dialog lists the device accounts. setAccount is the single path that stores a
 * value, used both for the initial value and for a dialog pick.
 */
package com.velrilix.preferences;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.velrilix.bstore.R;
import com.velrilix.bstore.SettingsActivity;

import java.util.ArrayList;

public class AccountPreference extends Preference {

    /**
     * Last value passed through setAccount; null until one is set, and compared against each new
     * value so unchanged values cause no write or refresh.
     */
    public String account;

    public AccountPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setDefaultSummary();
    }

    public AccountPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultSummary();
    }

    public AccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultSummary();
    }

    public AccountPreference(Context context) {
        super(context);
        setDefaultSummary();
    }

    /**
     * Every constructor calls this, so the summary reads as not set until setAccount stores a
     * different value.
     */
    public final void setDefaultSummary() {
        this.setSummary(getContext().getString(R.string.not_set));
    }

    /**
     * TextUtils.equals treats two nulls as equal, so setAccount(null) on a fresh preference
     * changes nothing and the not-set summary stays.
     */
    public final void setAccount(final String accountName) {
        if (!TextUtils.equals(this.account, accountName)) {
            this.account = accountName;
            persistString(accountName);
            setSummary(accountName);
            notifyChanged();
            // Passing false tells dependent preferences this one no longer asks them to be
            // disabled.
            notifyDependencyChange(false);
        }
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // Uses the persisted string, falling back to the XML default, so a saved account shows as
        // the summary as soon as the preference is attached.
        setAccount(this.getPersistedString((String) defaultValue));
    }

    @Override
    public final void onClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = AccountManager.newChooseAccountIntent(null, null, null, false, null, null, null, null);
                // The chooser result comes back to the activity with request code 1 only when the
                // context is a SettingsActivity; otherwise the tap does nothing.
                if (context instanceof SettingsActivity)
                    ((SettingsActivity) context).startActivityForResult(intent, 1);
            }
        } else {
            Context context = getContext();
            String[] selectedAccounts = {};
            if (context instanceof SettingsActivity) {
                SettingsActivity activity = (SettingsActivity) context;
                boolean bPermitted = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
                        boolean requestSent;

                        if (!(Build.VERSION.SDK_INT >= 33) && TextUtils.equals("android.permission.POST_NOTIFICATIONS", android.Manifest.permission.GET_ACCOUNTS) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                ? false
                                : ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.GET_ACCOUNTS)) {
                            requestSent = true;
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 1);
                        } else
                            requestSent = false;

                        if (!requestSent) {
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 1);
                        }
                        bPermitted = false;
                    }
                }
                if (bPermitted) {
                    Context appContext = getContext();
                    ArrayList<String> accountsList = new ArrayList<>();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        AccountManager accountManager = AccountManager.get(appContext);
                        Account[] accounts = accountManager.getAccounts();
                        if (accounts != null && accounts.length > 0) {
                            for (int j = 0; j < accounts.length; j++) {
                                // Each entry is the account name, "@@" and the account type, so a
                                // row such as "user@@com.example" is what gets persisted and
                                // shown.
                                accountsList.add(accounts[j].name + "@@" + accounts[j].type);
                            }
                        }
                    }
                    // When the context is not a SettingsActivity this stays an empty array and the
                    // dialog opens with no rows.
                    selectedAccounts = accountsList.toArray(new String[0]);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Final copy so the anonymous listener can index the same array that backs the dialog
            // rows.
            final String[] accounts = selectedAccounts;
            builder.setTitle(getTitle());
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int index) {
                    setAccount(accounts[index]);
                    dialog.dismiss();
                }
            };
            builder.setItems(selectedAccounts, listener);
            builder.create().show();
        }
    }
}
