/*
 * Receives the outcome of loading an app's purchase details and shows it either in the buy area or
 * in the error box. Both callbacks post their work to the main looper, so they may be called from
 * any thread. On success, the buy button opens the item's order URL with a VIEW intent. The price
 * line shows only when a price text exists, and the register button opens the settings screen for
 * the item's preferences.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.model.AppInfo;
import com.velrilix.bstore.R;
import com.velrilix.bstore.SettingsActivity;

public final class BuyStateListener implements AppInfo.ResultCallback {

    public final Context context;

    public final View errorContainer;

    public final View buyContainer;

    public final AppInfo item;

    public BuyStateListener(Context context, View errorContainer, View buyContainer, AppInfo item) {
        this.context = context;
        this.errorContainer = errorContainer;
        this.buyContainer = buyContainer;
        this.item = item;
    }

    @Override
    public final void onSuccess() {
        // Posting keeps view changes on the UI thread, whatever thread loadDetails reports from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                buyContainer.setVisibility(View.VISIBLE);
                final Button buyButton = buyContainer.findViewById(R.id.action_buy);
                buyButton.setText(item.getBuyText(context));
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The order URL is read when the button is clicked, not when the buy area
                        // is filled.
                        String url = item.getOrderUrl(context);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }
                });
                TextView saleDescription = buyContainer.findViewById(R.id.sale_description);
                CharSequence priceText = item.getPriceText(context);
                // A null price text hides the line; an empty one would still leave a blank line
                // visible.
                if (priceText == null) {
                    saleDescription.setVisibility(View.GONE);
                } else {
                    saleDescription.setText(priceText);
                    saleDescription.setVisibility(View.VISIBLE);
                }
                Button registerButton = buyContainer.findViewById(R.id.action_register);
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Passes the same extras as OpenSettingsClickListener: the app id, the
                        // preference XML resource and the preferences file name.
                        Intent intent = new Intent(context, SettingsActivity.class);
                        intent.putExtra("appId", item.packageId);
                        intent.putExtra("preferencesResourceId", item.getPreferencesXml());
                        intent.putExtra("preferencesName", item.getPackageId());
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public final void onError(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // Only shows the error; the buy area keeps the visibility it had, which
                // bindVersions set to GONE beforehand.
                AppViewBinder.showError(errorContainer, message);
            }
        });
    }
}
