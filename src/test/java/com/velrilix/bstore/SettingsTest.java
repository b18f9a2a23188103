/*
 * Robolectric tests of SettingsActivity. Each test opens the activity with an intent that names an
 * app, a preferences file and a preference XML: the free app keeps its settings in a file named
 * after it, and the paid app keeps them in the default file. Helpers find preferences through the
 * fragment in the content view and read the rendered rows through its RecyclerView adapter, so
 * checks see what is bound on screen. Payment checks run against StoreServer, whose payments and
 * links are cleared before every test. Opens, clicks and results are followed by
 * TestSupport.settle, so looper work and HTTP calls finish before anything is asserted.
 */
package com.velrilix.bstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AppCatalog;
import app.model.AppInfo;
import com.google.android.material.chip.Chip;
import com.velrilix.jobs.CheckAppUpdatesService;
import com.velrilix.preferences.CheckUpdatePreference;
import com.velrilix.preferences.PaymentActions;

import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import store.StoreServer;
import util.HttpClientFactory;
import util.UpdateScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public final class SettingsTest {
    /**
     * PRO and FREE are app ids, and FREE is also the free app's preferences file name; NAME is the
     * account used for payment links.
     */
    static final String PRO = "biz.velrilix.budgetpro", FREE = "biz.velrilix.budgetfree", NAME = "ann@example.com";
    static final String ACCOUNT = "settings_account", CHANNEL = "settings_channel", CHECK = "settings_check_app_updates";
    static final String NOTIFY = "settings_notifications", PAY = "settings_payment";
    Application app;
    StoreServer server;

    @Before
    public final void setUp() {
        // setUp runs before each test, so the server starts once and is shared by every test here.
        app = RuntimeEnvironment.getApplication();
        server = StoreServer.start();
        // Clears registered payments and account links, so a payment linked in one test does not
        // show up in the next.
        server.reset();
    }

    /**
     * Builds a fresh activity on each call; tests reopen after changing preferences or server
     * state so the rows bind with that new state.
     */
    SettingsActivity open(boolean paid) throws Exception {
        // A paid app passes a null preferencesName, and the tests then expect its values in the
        // default preferences file.
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("appId", paid ? PRO : FREE)
                .putExtra("preferencesName", paid ? null : FREE)
                .putExtra("preferencesResourceId", paid ? R.xml.paid_app_preferences : R.xml.app_preferences);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // setup() only drives the lifecycle; settle lets the looper and any requests started by
        // the rows finish before a row is read.
        TestSupport.settle();
        return activity;
    }

    static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static <T extends Preference> T pref(SettingsActivity activity, String key) {
        return fragment(activity).findPreference(key);
    }

    static View row(SettingsActivity activity, String key) {
        RecyclerView list = fragment(activity).getListView();
        // The preference adapter maps a key to its adapter position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // findViewHolderForAdapterPosition gives null for a row that is not bound, which would
        // throw here; only keys laid out on the configured screen can be read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static CharSequence summary(SettingsActivity activity, String key) {
        return ((TextView) row(activity, key).findViewById(android.R.id.summary)).getText();
    }

    static ViewGroup chips(SettingsActivity activity) {
        // The payment row's R.id.preference_item container holds its chips; chip() reads the text
        // of the first one.
        return row(activity, PAY).findViewById(R.id.preference_item);
    }

    static String chip(SettingsActivity activity) {
        return ((Chip) chips(activity).getChildAt(0)).getText().toString();
    }

    SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    JobScheduler scheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    void signIn() {
        // commit writes synchronously, so the next open() already sees the account.
        defaults().edit().putString(ACCOUNT, NAME).commit();
    }

    /**
     * Links payment P1 to NAME for PRO as a client would, with a POST that carries everything in
     * the query and has an empty body; the response is closed at once.
     */
    void link() throws Exception {
        server.registerPayment(PRO, "P1");
        HttpClientFactory.getClient().newCall(new Request.Builder().url("https://payments.example:40431/api/v1/app-payments?account="
                + NAME + "&appId=" + PRO + "&paymentId=P1").post(RequestBody.create(null, new byte[0])).build()).execute().close();
    }

    @Test
    public final void showsAppPreferencesInItsOwnFile() throws Exception {
        // Two activities are open at once, one per app, to show their preferences are kept apart.
        SettingsActivity free = open(false), paid = open(true);
        // The payment preference exists only in the paid app's XML.
        assertNull(pref(free, PAY));
        assertNotNull(row(paid, PAY));
        ((ListPreference) pref(free, CHANNEL)).setValue("beta");
        ((ListPreference) pref(paid, CHANNEL)).setValue("beta");
        // The same key set to the same value lands in two files: the one named after FREE and the
        // default one.
        assertEquals("beta", app.getSharedPreferences(FREE, 0).getString(CHANNEL, null));
        assertEquals("beta", defaults().getString(CHANNEL, null));
    }

    @Test
    public final void accountIsChosenStoredAndShown() throws Exception {
        SettingsActivity activity = open(false);
        // "Not set" is the summary before any account is stored.
        assertEquals("Not set", summary(activity, ACCOUNT).toString());
        row(activity, ACCOUNT).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The click starts the system account chooser for a result, with request code 1.
        assertEquals(1, started.requestCode);
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", started.intent.getComponent().getClassName());
        // Delivers a picked account back to the activity; settle lets the result handling finish
        // before the stored value is checked.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, NAME));
        TestSupport.settle();
        assertEquals(NAME, app.getSharedPreferences(FREE, 0).getString(ACCOUNT, null));
        assertEquals(NAME, summary(activity, ACCOUNT).toString());
    }

    @Test
    public final void channelOffersStableAndBeta() throws Exception {
        ListPreference channel = pref(open(false), CHANNEL);
        // Labels and stored values differ: "Stable" is stored as the empty string and "Beta" as
        // "beta".
        assertArrayEquals(new String[] {"Stable", "Beta"}, channel.getEntries());
        assertArrayEquals(new String[] {"", "beta"}, channel.getEntryValues());
        // getEntry resolves the current value to its label, so the value before any choice maps to
        // "Stable", the empty string.
        assertEquals("Stable", channel.getEntry());
    }

    @Test
    public final void updateCheckIsScheduledForFirstAppAndCancelledForLast() throws Exception {
        SettingsActivity free = open(false), paid = open(true);
        // Turning the free app's check on schedules job 1 for CheckAppUpdatesService on any
        // network.
        row(free, CHECK).performClick();
        JobInfo job = scheduler().getPendingJob(1);
        assertEquals(CheckAppUpdatesService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        row(paid, CHECK).performClick();
        // The same JobInfo is still pending, so turning on a second app does not reschedule the
        // job.
        assertSame(job, scheduler().getPendingJob(1));
        row(free, CHECK).performClick();
        // With the paid app still on, turning the free app off leaves the job in place.
        assertSame(job, scheduler().getPendingJob(1));
        row(paid, CHECK).performClick();
        // Once the last app is turned off, the job is cancelled and no app is listed as checking.
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
        assertTrue(AppCatalog.getAppsWithUpdateCheck(app).isEmpty());
    }

    @Test
    public final void notificationsShowStateAndOpenAppDetails() throws Exception {
        SettingsActivity activity = open(false);
        // The summary is "On" while notifications are enabled.
        assertEquals("On", summary(activity, NOTIFY).toString());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // The preference's summary follows the change to the notification setting without
        // reopening the activity.
        assertEquals("Off", pref(activity, NOTIFY).getSummary());
        row(activity, NOTIFY).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The click opens the system app-details screen for this package, as a "package:" URI.
        assertEquals("package:com.velrilix.bstore", started.getDataString());
    }

    @Test
    public final void paymentRowShowsPaymentState() throws Exception {
        SettingsActivity activity = open(true);
        // A detached layout shows that bindChips works outside the preference row and offers "Add
        // payment".
        ViewGroup early = new LinearLayout(activity);
        new PaymentActions(activity).bindChips(early);
        assertEquals("Add payment", ((Chip) early.getChildAt(0)).getText().toString());
        // Without a signed-in account, the chip container and its first chip are disabled and the
        // summary is empty.
        assertFalse(chips(activity).isEnabled());
        assertFalse(chips(activity).getChildAt(0).isEnabled());
        assertEquals("", summary(activity, PAY).toString());
        signIn();
        activity = open(true);
        Spanned status = (Spanned) summary(activity, PAY);
        // Signed in but not linked, the summary shows the state text followed by the HTTP status.
        assertEquals("Not set404", status.toString());
        // The superscript starts at index 7, right after the 7 characters of "Not set", so only
        // "404" is raised.
        assertEquals(7, status.getSpanStart(status.getSpans(0, 10, SuperscriptSpan.class)[0]));
        assertEquals("Add payment", chip(activity));
        assertTrue(chips(activity).getChildAt(0).isEnabled());
        link();
        activity = open(true);
        // Once linked, the summary shows the payment id and the chip turns to "Cancel payment".
        assertEquals("P1", summary(activity, PAY).toString());
        assertEquals("Cancel payment", chip(activity));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the text becomes "No connection" followed by 408 in place of a
        // server status.
        assertEquals("No connection408", summary(open(true), PAY).toString());
    }

    @Test
    public final void addPaymentChecksIdAndLinksIt() throws Exception {
        signIn();
        // P1 is registered with the server but not yet linked, so the first chip offers to add it.
        server.registerPayment(PRO, "P1");
        SettingsActivity activity = open(true);
        chips(activity).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView id = dialog.findViewById(R.id.payment_identity_edittext), status = dialog.findViewById(R.id.payment_status);
        // Each ID typed in the dialog is expected to be checked against the server; settle waits
        // for that request.
        id.setText("P2");
        TestSupport.settle();
        // An unregistered ID shows "Not Found" in red.
        assertEquals("Not Found", status.getText().toString());
        assertEquals(activity.getColor(R.color.color_red), status.getCurrentTextColor());
        id.setText("P1");
        TestSupport.settle();
        assertEquals("OK", status.getText().toString());
        assertEquals(activity.getColor(R.color.color_green), status.getCurrentTextColor());
        // The dialog action links P1, and the same activity updates its chip and summary without
        // being reopened.
        dialog.findViewById(R.id.dialog_action).performClick();
        TestSupport.settle();
        assertEquals("Cancel payment", chip(activity));
        assertEquals("P1", summary(activity, PAY).toString());
    }

    @Test
    public final void cancelPaymentUnlinksIt() throws Exception {
        signIn();
        link();
        SettingsActivity activity = open(true);
        chips(activity).getChildAt(0).performClick();
        // The cancel dialog's action unlinks the payment, and the row goes back to the unlinked
        // state.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action).performClick();
        TestSupport.settle();
        assertEquals("Add payment", chip(activity));
        assertEquals("Not set404", summary(activity, PAY).toString());
    }

    @Test
    public final void updateCheckRules() throws Exception {
        // A flag in a file named after the paid app does not count, because the paid app reads the
        // default file.
        app.getSharedPreferences(PRO, 0).edit().putBoolean(CHECK, true).commit();
        assertTrue(AppCatalog.getAppsWithUpdateCheck(app).isEmpty());
        defaults().edit().putBoolean(CHECK, true).commit();
        List<AppInfo> apps = AppCatalog.getAppsWithUpdateCheck(app);
        assertEquals(1, apps.size());
        // The one app found through the default file has no package id.
        assertNull(apps.get(0).getPackageId());
        UpdateScheduler.schedule(app, CheckAppUpdatesService.class);
        CheckUpdatePreference check = pref(open(false), CHECK);
        check.setChecked(false);
        // With the default file's flag still set, turning the free app's check off leaves the
        // single job pending.
        assertEquals(1, scheduler().getAllPendingJobs().size());
    }
}
