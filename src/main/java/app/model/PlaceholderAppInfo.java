/*
 * A paid-edition entry whose getPackageId returns null, so its settings use the default
 * preferences; its packageId field, used in the request URLs, still holds the paid app's ID.
 */
package app.model;

import com.velrilix.bstore.R;

public final class PlaceholderAppInfo extends PaidAppInfo {
    public PlaceholderAppInfo(String title) {
        super(title);
    }

    @Override
    public final String getPackageId() {
        return null;
    }

    @Override
    public final int getWhatsNewLink() {
        return R.string.whats_new_link;
    }
}
