/*
 * Fills an app's detail row with version, purchase and installed-state information and starts
 * downloads. bindVersions asks the AppInfo whether versions are available. If they are, it shows
 * stable and beta rows whose chips call requestDownload through click listeners. If not, it loads
 * purchase details into the buy area. bindInstallState compares the installed package with the
 * offered versions to choose Install or Update labels, or to hide chips. requestDownload builds a
 * GET request with account, app id and channel and hands the reply to DownloadCallback, which
 * updates the progress bar and error box from then on.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.AppInfo;
import app.model.PaidAppInfo;
import app.model.VersionInfo;
import util.HttpClientFactory;
import util.NetworkMonitor;
import com.google.android.material.chip.Chip;
import com.velrilix.bstore.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import update.UpdateChecker;

public final class AppViewBinder {

    /**
     * The network call is enqueued, so this returns at once; the progress and error views change
     * later, when DownloadCallback posts to the main thread.
     */
    public static void requestDownload(
        final Context context,
        final AppInfo item,
        final String channel,
        final ProgressBar progressBar,
        final View errorContainer) {
        NetworkMonitor monitor = NetworkMonitor.getInstance(context);
        // When offline, no request is made and the no-connection text is shown; the progress bar
        // keeps its current state.
        if (monitor.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
            try {
                SharedPreferences prefs;
                final String packageId = item.getPackageId();
                // Apps without a package id read the default preferences; others read a private
                // preferences file named after the id.
                if (packageId == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                } else {
                    prefs = context.getSharedPreferences(packageId, Context.MODE_PRIVATE);
                }
                // A missing account gives an empty string, which is still sent as the account
                // parameter.
                String account = prefs.getString("settings_account", "");
                // The appId parameter comes from the item's packageId field.
                String app = item.packageId;
                DownloadCallback callback = new DownloadCallback(progressBar, context, errorContainer, item);
                // Parameters are added through HttpUrl.Builder, which URL-encodes them; for
                // example, the beta chip appends channel=beta.
                HttpUrl.Builder urlBuilder = HttpUrl.get("https://apps.example:40431" + "/api/v1/downloads").newBuilder();
                urlBuilder.addQueryParameter("account", account);
                urlBuilder.addQueryParameter("appId", app);
                urlBuilder.addQueryParameter("channel", channel);
                OkHttpClient client = HttpClientFactory.getClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlBuilder.build());
                Call call = client.newCall(requestBuilder.build());
                call.enqueue(callback);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            showError(errorContainer, context.getString(R.string.no_connection));
        }
    }

    /**
     * Hides the versions and buy areas and shows progress first, so rows from an earlier bind do
     * not linger while availability is checked.
     */
    public static void bindVersions(final Context context, final AppInfo info, final View itemView) {
        final ProgressBar progressBar = itemView.findViewById(R.id.progress_bar);
        final View errorContainer = itemView.findViewById(R.id.error_container);
        final View versionsContainer = itemView.findViewById(R.id.versions_container);
        final View buyContainer = itemView.findViewById(R.id.buy_container);
        versionsContainer.setVisibility(View.GONE);
        buyContainer.setVisibility(View.GONE);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // A package that is not installed leaves packageInfo null, which later selects the
            // Install label instead of Update.
            packageInfo = packageManager.getPackageInfo(info.packageId, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        progressBar.setVisibility(View.VISIBLE);
        final PackageInfo installedPackageInfo = packageInfo;
        // The callback uses installedPackageInfo as it was looked up before the check began.
        info.checkAvailability(context, new UpdateChecker.Callback() {
            @Override
            public final void onResult(boolean available) {
                // INVISIBLE keeps the progress bar's space in the layout, unlike GONE.
                progressBar.setVisibility(View.INVISIBLE);
                if (available) {
                    versionsContainer.setVisibility(View.VISIBLE);
                    buyContainer.setVisibility(View.GONE);
                    final View stableContainer = itemView.findViewById(R.id.stable_version_container);
                    final VersionInfo stableVersion = info.stableVersion;
                    // With no stable version, the stable row is hidden.
                    if (stableVersion != null) {
                        ((TextView) itemView.findViewById(R.id.stable_version)).setText(stableVersion.describe(context));
                        stableContainer.setVisibility(View.VISIBLE);
                        final Chip stableButton = itemView.findViewById(R.id.update_stable_version);
                        if (installedPackageInfo == null) {
                            stableButton.setText(R.string.install);
                        } else {
                            stableButton.setText(R.string.update);
                        }
                        stableButton.setOnClickListener(
                            new StableInstallClickListener(context, info, progressBar, errorContainer));
                    } else {
                        stableContainer.setVisibility(View.GONE);
                    }
                    View betaContainer = itemView.findViewById(R.id.beta_version_container);
                    VersionInfo betaVersion = info.betaVersion;
                    // Beta shows only when it is newer than stable or when there is no stable
                    // version; for example, stable code 40 with beta 41 shows beta, while beta 40
                    // hides it.
                    if (betaVersion != null && (stableVersion == null || betaVersion.code > stableVersion.code)) {
                        ((TextView) itemView.findViewById(R.id.beta_version)).setText(info.betaVersion.describe(context));
                        betaContainer.setVisibility(View.VISIBLE);
                        final Chip betaButton = itemView.findViewById(R.id.update_beta_version);
                        if (installedPackageInfo == null) {
                            betaButton.setText(R.string.install);
                        } else {
                            betaButton.setText(R.string.update);
                        }
                        betaButton.setOnClickListener(
                            new BetaInstallClickListener(context, info, progressBar, errorContainer));
                    } else {
                        betaContainer.setVisibility(View.GONE);
                    }
                } else {
                    // With no versions available, the code turns to purchase: when online,
                    // BuyStateListener fills the buy area or shows an error; when offline, the
                    // no-connection error shows at once.
                    versionsContainer.setVisibility(View.GONE);
                    buyContainer.setVisibility(View.GONE);
                    NetworkMonitor monitor = NetworkMonitor.getInstance(context);
                    if (monitor.isConnected()) {
                        errorContainer.setVisibility(View.GONE);
                        info.loadDetails(context, new BuyStateListener(context, errorContainer, buyContainer, info));
                    } else {
                        showError(errorContainer, context.getString(R.string.no_connection));
                    }
                }
            }
        });
    }

    /**
     * Works synchronously from the local package manager and makes no network call.
     */
    public static void bindInstallState(Context context, AppInfo info, View itemView) {
        final View installationContainer = itemView.findViewById(R.id.installation_container);
        final TextView installedVersionName = itemView.findViewById(R.id.installed_version_name);
        final Chip actionSettings = itemView.findViewById(R.id.action_settings);
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(info.packageId, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        final PackageInfo installedPackageInfo = packageInfo;
        if (installedPackageInfo != null) {
            installedVersionName.setText(installedPackageInfo.versionName);
            installationContainer.setVisibility(View.VISIBLE);
        } else {
            installationContainer.setVisibility(View.GONE);
        }
        // The settings chip shows when the app is installed, or when the item is a PaidAppInfo or
        // a subclass of it, even if not installed.
        if (installedPackageInfo == null && !PaidAppInfo.class.isAssignableFrom(info.getClass())) {
            actionSettings.setVisibility(View.GONE);
        } else {
            actionSettings.setVisibility(View.VISIBLE);
        }
        Chip stableButton = itemView.findViewById(R.id.update_stable_version);
        // Made visible first, because an earlier bind may have hidden it.
        stableButton.setVisibility(View.VISIBLE);
        if (installedPackageInfo == null) {
            stableButton.setText(R.string.install);
        } else {
            String installerPackageName = null;
            try {
                // Any exception is swallowed and treated the same as having no recorded installer.
                installerPackageName = packageManager.getInstallerPackageName(info.packageId);
            } catch (Exception ignored) {
            }
            // Without a recorded installer only a strictly newer version counts as an update.
            if (info.stableVersion != null &&
                (installerPackageName == null
                    ? info.stableVersion.code > installedPackageInfo.versionCode
                    : info.stableVersion.code >= installedPackageInfo.versionCode)) {
                // Example: with installed versionCode 40 and a recorded installer, stable code 40
                // or 41 shows Update; without an installer only 41 does; 39 hides the chip.
                stableButton.setText(R.string.update);
            } else {
                stableButton.setVisibility(View.GONE);
            }
        }
        Chip betaButton = itemView.findViewById(R.id.update_beta_version);
        betaButton.setVisibility(View.VISIBLE);
        if (installedPackageInfo == null) {
            betaButton.setText(R.string.install);
        } else {
            String installerPackageName = null;
            try {
                installerPackageName = packageManager.getInstallerPackageName(info.packageId);
            } catch (Exception ignored) {
            }
            // Applies the same comparison to the beta version; a null beta version hides the chip.
            if (info.betaVersion != null &&
                (installerPackageName == null
                    ? info.betaVersion.code > installedPackageInfo.versionCode
                    : info.betaVersion.code >= installedPackageInfo.versionCode)) {
                betaButton.setText(R.string.update);
            } else {
                betaButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only reveals the given container and writes the message into its error_message child; it
     * does not hide the progress bar or any other view.
     */
    public static void showError(View view, String message) {
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.error_message)).setText(message);
    }
}
