/*
 * Describes the paid edition. Its price terms are fetched from a remote API and kept in price,
 * which then drives the buy label, the price text with a discount, the sale banner and isPaid. A
 * separate request checks whether the account has paid for the app. The requests use the packageId
 * field directly, not getPackageId, so a subclass returning a null ID still sends the real app ID.
 * Results come back on OkHttp's background thread, so the callbacks handle any move to the UI
 * thread themselves.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;

import com.velrilix.bstore.R;

import java.io.IOException;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppBuildConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.HttpClientFactory;
import util.NetworkMonitor;
import network.NumberFormats;
import update.UpdateChecker;

public class PaidAppInfo extends AppInfo {

    /**
     * Null until loadDetails succeeds; it is replaced only when the response JSON parses.
     */
    public ProductPrice price;

    public PaidAppInfo(String title) {
        super("biz.velrilix.budgetpro", R.mipmap.ic_budgetblitz_pro, title);
    }

    @Override
    public final boolean isPaid() {
        // Before prices load, the app is treated as unpaid.
        if (price == null) {
            return false;
        }

        // Counts as paid whenever a price is present, with or without a discount.
        return price.price > 0;
    }

    @Override
    public final String getBuyText(Context context) {
        if (price == null) {
            return context.getString(R.string.buy);
        }

        NumberFormat format = NumberFormats.getFormat();
        // The formatted price is followed by the ruble sign and passed as the argument of the
        // buy_for string.
        return context.getString(R.string.buy_for, format.format(price.price) + " ₽");
    }

    @Override
    public final CharSequence getPriceText(Context context) {
        if (price == null) {
            return null;
        }

        // Stays null when there is no discount, so a loaded price with discount 0 still yields no
        // price text.
        CharSequence text = null;
        if (price.discount > 0) {
            NumberFormat format = NumberFormats.getFormat();
            String normalPrice = format.format(price.normalPrice) + " ₽";
            // For example, a discount of 20 becomes "-20%" before it is wrapped in the sale_until
            // text with the end date.
            String discount = "-" + format.format(price.discount) + "%";
            // endPeriod must be non-null whenever discount is positive, because getTime() is
            // called on it here.
            discount = context.getString(R.string.sale_until, discount,
                    DateUtils.formatDateTime(context, price.endPeriod.getTime(), DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));

            if (normalPrice != null && !normalPrice.isEmpty()) {
                SpannableString normalPriceText = new SpannableString(normalPrice);
                text = normalPriceText;
                // The normal price is struck through and shown before the discounted label.
                normalPriceText.setSpan(new StrikethroughSpan(), 0, normalPriceText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            int displayImportantTextColor = 0;
            TypedValue typedValue = new TypedValue();
            // Reads the theme's colorError as an ARGB value, keeping 0 as the fallback when none
            // resolves; the array is recycled right after.
            TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{ R.attr.colorError });
            displayImportantTextColor = typedArray.getColor(0, displayImportantTextColor);
            typedArray.recycle();

            // The result is the struck normal price, a space, and the discount label in the error
            // color.
            text = TextUtils.concat(text, " ",
                    AppBuildConfig.colored(discount, displayImportantTextColor));
        }

        return text;
    }

    @Override
    public final CharSequence getSaleText(Context context) {
        if (price == null) {
            return null;
        }

        SpannableString text = null;
        if (price.discount > 0) {
            // Same date format as getPriceText, but with the generic sale word in place of the
            // percentage.
            String saleText = context.getString(R.string.sale_until, context.getString(R.string.sale),
                    DateUtils.formatDateTime(context, price.endPeriod.getTime(), DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));

            int displayImportantTextColor = 0;
            TypedValue typedValue = new TypedValue();
            TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{ R.attr.colorError });
            displayImportantTextColor = typedArray.getColor(0, displayImportantTextColor);
            typedArray.recycle();

            // Returns null when there is no discount, otherwise the whole sale line in the error
            // color.
            text = AppBuildConfig.colored(saleText, displayImportantTextColor);
        }

        return text;
    }

    @Override
    public final int getPreferencesXml() {
        return R.xml.paid_app_preferences;
    }

    @Override
    public final void checkAvailability(final Context context, final UpdateChecker.Callback callback) {
        // Preferences are chosen the same way as in AppCatalog: a file named by the package ID, or
        // the default preferences when it is null.
        final String packageId = getPackageId();
        final SharedPreferences preferences;

        if (packageId == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        else {
            preferences = context.getSharedPreferences(packageId, Context.MODE_PRIVATE);
        }
        // An empty string is sent when no account has been saved.
        final String account = preferences.getString(
                "settings_account", "");

        if (NetworkMonitor.getInstance(context).isConnected()) {
            try {
                // The field is used, not getPackageId, so the query always carries this edition's
                // ID.
                String appId = this.packageId;
                CallbackAdapter adapter;
                // Wrapping the callback means the result is delivered on the main thread, with
                // HTTP 200 reported as true.
                adapter = new CallbackAdapter(callback);

                String requestUrl;
                requestUrl = "https://api.example:40431" + "/api/v1/app-payments";
                HttpUrl.Builder httpRequestBuilder = HttpUrl.get(requestUrl).newBuilder();

                httpRequestBuilder.addQueryParameter("account", account);
                httpRequestBuilder.addQueryParameter("appId", appId);
                httpRequestBuilder.addQueryParameter("paymentId", "");

                OkHttpClient client = HttpClientFactory.getClient();
                Request.Builder requestBuilder =
                        new Request.Builder();
                requestBuilder.url(httpRequestBuilder.build());
                // enqueue returns at once; the outcome arrives later through CallbackAdapter.
                client.newCall(requestBuilder.build()).enqueue(adapter);
            } catch (IOException e) {
                e.printStackTrace();
                e.getLocalizedMessage();
                callback.onResult(false);
            }
        }
        else {
            context.getString(R.string.no_connection);
            // When offline, unavailability is reported synchronously on the caller's thread,
            // unlike the network path.
            callback.onResult(false);
        }
    }

    @Override
    public final String getOrderUrl(final Context context) {
        // Built by string concatenation rather than HttpUrl.Builder, so appId and locale go into
        // the query as they are.
        return "https://api.example:40431" + "/api/v1/app-order-robokassa?appId=" + this.packageId +
                "&locale=" + context.getString(R.string.locale);
    }

    @Override
    public final void loadDetails(final Context context, final ResultCallback callback) {
        if (NetworkMonitor.getInstance(context).isConnected()) {
            try {
                String appId = packageId;
                String locale = context.getString(R.string.locale);
                Callback httpCallback = new Callback() {
                    @Override
                    public final void onFailure(Call call, IOException e) {
                        // The error message is recorded only when a callback is present.
                        if (callback != null) {
                            errorMessage = e.getLocalizedMessage();
                            callback.onError(errorMessage);
                        }
                    }

                    @Override
                    public final void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200) {
                            String jsonText = response.body().string();
                            String errText = null;
                            try {
                                JSONObject json;
                                json = new JSONObject(jsonText);
                                // Replaces price only after the JSON parses; a parse failure keeps
                                // the previous price.
                                PaidAppInfo.this.price = new ProductPrice(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errText = e.getLocalizedMessage();
                            }

                            // A null errText marks success, so errorMessage is cleared on each
                            // good response.
                            errorMessage = errText;
                            if (callback != null) {
                                if (errorMessage == null) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError(errorMessage);
                                }
                            }
                        } else {
                            if (callback != null) {
                                // A non-200 reply stores the bare status code, for example "404",
                                // as the error text.
                                errorMessage = String.valueOf(response.code());
                                callback.onError(errorMessage);
                            }
                        }
                    }
                };

                String requestUrl;
                requestUrl = "https://api.example:40431" + "/api/v1/app-order-terms";
                HttpUrl.Builder httpRequestBuilder = HttpUrl.get(requestUrl).newBuilder();

                httpRequestBuilder.addQueryParameter("appId", appId);
                httpRequestBuilder.addQueryParameter("locale", locale);

                OkHttpClient client = HttpClientFactory.getClient();
                Request.Builder requestBuilder =
                        new Request.Builder();
                requestBuilder.url(httpRequestBuilder.build());
                client.newCall(requestBuilder.build()).enqueue(httpCallback);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(e.getLocalizedMessage());
            }
        }
        else {
            // When offline, the error is reported synchronously with the localized no-connection
            // text.
            callback.onError(context.getString(R.string.no_connection));
        }
    }

}
