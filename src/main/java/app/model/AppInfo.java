/*
 * Base description of a listed app, with defaults for the free case: no price or sale text, an
 * empty order URL, no "what's new" link, and an availability check that passes at once. Subclasses
 * override these to load prices over the network. The public fields are written by the network
 * callbacks and read by the list.
 */
package app.model;

import android.content.Context;

import com.velrilix.bstore.R;

import update.UpdateChecker;

public class AppInfo {
    public String packageId;
    public int iconRes;
    public String title;
    /**
     * Left null after a successful load; otherwise the callbacks store the exception message, the
     * JSON error or the HTTP status code here.
     */
    public String errorMessage;
    public VersionInfo stableVersion;
    public VersionInfo betaVersion;
    /**
     * Set to true by VersionCheckCallback once its request finishes, whether it succeeded or
     * failed.
     */
    public boolean loaded;

    public AppInfo(String packageId, int iconRes, String title) {
        this.packageId = packageId;
        this.iconRes = iconRes;
        this.title = title;
        loaded = false;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getBuyText(Context context) {
        return context.getString(R.string.buy);
    }

    /**
     * No-op by default, so the callback is never called for plain apps.
     */
    public void loadDetails(Context context, ResultCallback callback) {
    }

    public void checkAvailability(Context context, UpdateChecker.Callback callback) {
        // Reports availability synchronously, on the caller's thread.
        callback.onResult(true);
    }

    public int getPreferencesXml() {
        return R.xml.app_preferences;
    }

    public String getOrderUrl(Context context) {
        return "";
    }

    public CharSequence getPriceText(Context context) {
        return null;
    }

    public CharSequence getSaleText(Context context) {
        return null;
    }

    public int getWhatsNewLink() {
        // -1 means no link; subclasses return a string resource id here.
        return -1;
    }

    public boolean isPaid() {
        return false;
    }

    public interface ResultCallback {
        void onSuccess();
        void onError(String error);
    }

    /**
     * Empty marker type; CallbackAdapter stores its callback under this type, and the notify tasks
     * cast it back to UpdateChecker.Callback.
     */
    public interface ExtraMarker {

    }

}
