/*
 * Click handler that opens the item's "what's new" page. The item supplies a string resource id,
 * which the context resolves into a URL that is then opened with a VIEW intent.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.AppInfo;

public final class OpenLinkClickListener implements View.OnClickListener {

    public final Context context;

    public final AppInfo item;

    public OpenLinkClickListener(Context context, AppInfo item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        String url = context.getString(item.getWhatsNewLink());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
