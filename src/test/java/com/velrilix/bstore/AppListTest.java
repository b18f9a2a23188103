/*
 * Robolectric tests of the app list as a user sees it. MainActivity is launched against a local
 * StoreServer that is reset before each test, and the rows, chips, dialogs and started intents are
 * checked. Network replies arrive asynchronously, so each step that sends requests is followed by
 * TestSupport.settle, or by idling the main looper when only posted UI work is pending. Some tests
 * call model classes directly and feed hand-built OkHttp responses into callbacks, to cover the
 * offline, error and malformed-reply paths.
 */
package com.velrilix.bstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AppInfo;
import app.model.ListUpdateCallback;
import app.model.PaidAppInfo;
import app.model.ProductPrice;
import app.model.VersionCheckCallback;
import app.model.VersionInfo;
import app.update.AppViewBinder;
import app.update.DownloadCallback;
import app.update.UpdateDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import store.StoreServer;
import ui.AppAdapter;
import update.UpdateChecker;

/**
 * The tall h1600dp screen lets all three rows be laid out, so row(i) finds each of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public final class AppListTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public final void setUp() {
        // Started and reset, so every test begins from the same server state.
        StoreServer.start().reset();
    }

    private void launch() throws Exception {
        // setup drives the activity through create, start, resume and visible, so the list lays
        // out its rows.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        TestSupport.settle();
    }

    /**
     * getChildAt indexes laid-out views, which matches the adapter position only while nothing has
     * scrolled.
     */
    private View row(int index) {
        return list.getChildAt(index);
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private Intent started() {
        // Each call takes the next recorded started intent off the queue, or null when none
        // remains.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * got[0] becomes "ok" on success or the error text on failure.
     */
    private static AppInfo.ResultCallback record(final String[] got) {
        return new AppInfo.ResultCallback() {
            public final void onSuccess() {
                got[0] = "ok";
            }

            public final void onError(String error) {
                got[0] = error;
            }
        };
    }

    @Test
    public final void listsCatalogApps() throws Exception {
        launch();
        String[] titles = {"BudgetBlitz Pro", "BudgetBlitz", "BStore"};
        int[] icons = {R.mipmap.ic_budgetblitz_pro, R.mipmap.ic_budgetblitz, R.mipmap.ic_launcher_round};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(row(i), R.id.title).toString());
            ImageView icon = row(i).findViewById(R.id.icon);
            // Icons are compared by the resource id each drawable was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Only the third row hides the what's-new chip, and only the second row hides the
            // settings chip.
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, shown(row(i), R.id.whats_new));
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, shown(row(i), R.id.action_settings));
        }
    }

    @Test
    public final void rowsShowVersionsWithInstallOrUpdate() throws Exception {
        PackageInfo installed = context.getPackageManager().getPackageInfo("com.velrilix.bstore", 0);
        // This app is made to look installed with code 4 and name 1.0.3, older than the 1.0.4 the
        // server offers.
        installed.versionCode = 4;
        installed.versionName = "1.0.3";
        shadowOf(context.getPackageManager()).installPackage(installed);
        launch();
        // Version lines read name, date and size joined by " · "; the second row's app is not
        // installed, so its chip says Install.
        assertEquals("2.3.1 · Mar 18, 2024 · 4 MB", text(row(1), R.id.stable_version).toString());
        assertEquals("Install", text(row(1), R.id.update_stable_version).toString());
        assertEquals("1.0.4 · Jan 15, 2024 · 2 MB", text(row(2), R.id.stable_version).toString());
        assertEquals("Update", text(row(2), R.id.update_stable_version).toString());
        assertEquals(View.VISIBLE, shown(row(2), R.id.update_stable_version));
        assertEquals("1.0.3", text(row(2), R.id.installed_version_name).toString());
        // A catalog entry that the server does not know answers 404, which the row shows in its
        // error area.
        list.setAdapter(new AppAdapter(new ArrayList<>(Collections.singletonList(new AppInfo("x.none", 0, "X")))));
        TestSupport.settle();
        assertEquals("404", text(row(0), R.id.error_message).toString());
        assertEquals(View.VISIBLE, shown(row(0), R.id.error_container));
    }

    @Test
    public final void unpaidProOffersPurchase() throws Exception {
        launch();
        // the row's sale text is set when it is bound: bind it again once the terms are in
        list.getAdapter().notifyItemChanged(0);
        TestSupport.settle();
        View row = row(0);
        // An app that has not been paid for hides its versions and offers a purchase instead.
        assertEquals(View.GONE, shown(row, R.id.versions_container));
        assertEquals("Buy for 199 ₽", text(row, R.id.action_buy).toString());
        int red = activity.getColor(R.color.color_red);
        Spanned price = (Spanned) text(row, R.id.sale_description);
        // 199 against 299 is 100 off, about 33% of the old price.
        assertEquals("299 ₽ -33% until Dec 31, 2030", price.toString());
        // The strikethrough ends at 5, covering "299 ₽", and the red discount span starts at 6, on
        // the minus sign after the space.
        assertEquals(5, price.getSpanEnd(price.getSpans(0, 99, StrikethroughSpan.class)[0]));
        ForegroundColorSpan discount = price.getSpans(0, 99, ForegroundColorSpan.class)[0];
        assertEquals(6, price.getSpanStart(discount));
        assertEquals(red, discount.getForegroundColor());
        Spanned sale = (Spanned) text(row, R.id.sale_text);
        assertEquals("Sale until Dec 31, 2030", sale.toString());
        // The short sale line is colored the same red.
        assertEquals(red, sale.getSpans(0, 99, ForegroundColorSpan.class)[0].getForegroundColor());
        row.findViewById(R.id.action_buy).performClick();
        // Buying opens the order page as a view intent, with appId and locale in the query.
        Intent buy = started();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://api.example:40431/api/v1/app-order-robokassa?appId=biz.velrilix.budgetpro&locale=en",
                buy.getDataString());
        row.findViewById(R.id.action_register).performClick();
        // Registering leads to SettingsActivity, whose result can carry an account name.
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public final void installChipDownloadsAndStartsInstaller() throws Exception {
        launch();
        // Tapping Install on row 1 downloads the package into the cache as temp.apk.
        row(1).findViewById(R.id.update_stable_version).performClick();
        TestSupport.settle();
        String apk = new String(Files.readAllBytes(new File(activity.getCacheDir(), "temp.apk").toPath()), "UTF-8");
        // The saved file must hold the server's reply for that package at version code 21.
        assertTrue(apk, apk.contains("\"package\":\"biz.velrilix.budgetfree\",\"version\":{\"code\":21"));
        Intent install = started();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer gets a content URI from the app's file provider, not a file path.
        assertEquals("content://com.velrilix.bstore.provider/cache/temp.apk", install.getDataString());
        View row = row(0);
        // A blank PaidAppInfo asks for a package the server will not serve without payment; the
        // reply's message lands in the error area and the bar hides.
        AppViewBinder.requestDownload(activity, new PaidAppInfo(""), "",
                (ProgressBar) row.findViewById(R.id.progress_bar), row.findViewById(R.id.error_container));
        TestSupport.settle();
        assertEquals("Payment Required", text(row, R.id.error_message).toString());
        assertEquals(View.INVISIBLE, shown(row, R.id.progress_bar));
        // the connection drops while the package is read: the error shows and the body is closed
        final boolean[] closed = new boolean[1];
        Source dropped = new Source() {
            public final long read(Buffer sink, long count) throws IOException {
                throw new IOException("Connection reset");
            }

            public final Timeout timeout() {
                return Timeout.NONE;
            }

            public final void close() {
                closed[0] = true;
            }
        };
        ProgressBar progress = row.findViewById(R.id.progress_bar);
        progress.setVisibility(View.VISIBLE);
        // The declared length of 9 promises bytes the source never gives, so the first read
        // throws.
        new DownloadCallback(progress, activity, row.findViewById(R.id.error_container), new PaidAppInfo(""))
                .onResponse(null, response(200, "").newBuilder().body(ResponseBody.create(null, 9, Okio.buffer(dropped))).build());
        // Idling runs the UI updates the callback posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connection reset", text(row, R.id.error_message).toString());
        assertEquals(View.INVISIBLE, shown(row, R.id.progress_bar));
        // The response body, and with it the source, was closed despite the failure.
        assertTrue(closed[0]);
    }

    @Test
    public final void rowOpensExpandedDialogRebindingOnUpdate() throws Exception {
        launch();
        row(1).performClick();
        TestSupport.settle();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opened fully.
        assertEquals(3, BottomSheetBehavior.from(dialog.findViewById(R.id.design_bottom_sheet)).getState());
        assertEquals("2.3.1 · Mar 18, 2024 · 4 MB", text(dialog.contentView, R.id.stable_version).toString());
        ((AppAdapter) list.getAdapter()).items.get(1).stableVersion = new VersionInfo(new JSONObject("{name:'9.9'}"));
        // The item was changed in place above; the update broadcast must rebind the dialog's copy
        // of the row.
        context.sendBroadcast(new Intent("com.velrilix.UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the name shows, because the new version JSON has no date or size.
        assertEquals("9.9", text(dialog.contentView, R.id.stable_version).toString());
    }

    @Test
    public final void chipsOpenWhatsNewAndSettings() throws Exception {
        launch();
        row(0).findViewById(R.id.whats_new).performClick();
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(activity.getString(R.string.whats_new_link), link.getDataString());
        row(0).findViewById(R.id.action_settings).performClick();
        Intent settings = started();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The intent carries the app id and the preferences XML for paid apps.
        assertEquals("biz.velrilix.budgetpro", settings.getStringExtra("appId"));
        assertEquals(R.xml.paid_app_preferences, settings.getIntExtra("preferencesResourceId", 0));
        assertTrue(settings.hasExtra("preferencesName"));
        // The name extra is present but null, so SettingsActivity keeps the default preferences
        // file.
        assertNull(settings.getStringExtra("preferencesName"));
    }

    @Test
    public final void offlineAnswersAtOnce() throws Exception {
        // With the active network removed, the calls below answer at once, with no settle.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PaidAppInfo paid = new PaidAppInfo("");
        final String[] got = new String[1];
        // loadDetails calls back before returning, so got[0] is already set.
        paid.loadDetails(context, record(got));
        assertEquals("No connection", got[0]);
        // checkAvailability likewise reports false at once.
        paid.checkAvailability(context, new UpdateChecker.Callback() {
            public final void onResult(boolean available) {
                got[0] = "available " + available;
            }
        });
        assertEquals("available false", got[0]);
        launch();
        // The first row shows the same offline error text.
        assertEquals("No connection", text(row(0), R.id.error_message).toString());
        row(1).findViewById(R.id.update_stable_version).performClick();
        // Install on row 1 fails at once, with no settle, and opens the error area.
        assertEquals("No connection", text(row(1), R.id.error_message).toString());
        assertEquals(View.VISIBLE, shown(row(1), R.id.error_container));
    }

    @Test
    public final void errorCodesMalformedJsonAndPriceDefaults() throws Exception {
        PaidAppInfo paid = new PaidAppInfo("");
        paid.packageId = "x.none";
        String[] got = new String[1];
        paid.loadDetails(context, record(got));
        TestSupport.settle();
        // A package the server does not know gives 404 both to the callback and in errorMessage.
        assertEquals("404", got[0]);
        assertEquals("404", paid.errorMessage);
        AppAdapter adapter = new AppAdapter(new ArrayList<AppInfo>());
        final int[] changes = new int[1];
        // Counts onItemRangeChanged calls; a notifyItemChanged for one row arrives here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onItemRangeChanged(int start, int count) {
                changes[0]++;
            }
        });
        AppInfo info = new AppInfo("x", 0, "");
        VersionCheckCallback check = new VersionCheckCallback(info, new ListUpdateCallback(adapter, 0));
        // An empty JSON reply still marks the item loaded, but sets an error and leaves no stable
        // version.
        check.onResponse(null, response(200, "{}"));
        assertTrue(info.loaded);
        assertNotNull(info.errorMessage);
        assertNull(info.stableVersion);
        check.onResponse(null, response(404, ""));
        assertEquals("404", info.errorMessage);
        // The two replies yield two row changes, and these reach the observer only after the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes[0]);
        // With bracketed keys, normalPrice and discount stay 0 and endPeriod stays null; an empty
        // object also gives a null endPeriod.
        ProductPrice price = new ProductPrice(new JSONObject("{'[price]':5,'[endPeriod]':'soon'}"));
        assertEquals(0, price.normalPrice, 0);
        assertEquals(0, price.discount);
        assertNull(price.endPeriod);
        assertNull(new ProductPrice(new JSONObject()).endPeriod);
        paid.price = price;
        assertTrue(paid.isPaid());
        // With no normal price or discount there is no price or sale text, yet the 5 still reaches
        // the buy text.
        assertNull(paid.getPriceText(context));
        assertNull(paid.getSaleText(context));
        assertEquals("Buy for 5 ₽", paid.getBuyText(context));
    }

    /**
     * Minimal response with a fixed request URL, HTTP/1.1, the given code and body, and an empty
     * message.
     */
    private static Response response(int code, String body) {
        return new Response.Builder().request(new Request.Builder().url("https://apps.example/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("").body(ResponseBody.create(null, body)).build();
    }
}
