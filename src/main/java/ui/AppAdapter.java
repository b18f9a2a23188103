/*
 * RecyclerView adapter that shows one row per AppInfo and, when a row is tapped, opens an
 * UpdateDialog that holds a second copy of that row. bind is the one place that fills a row view,
 * for list rows and for the dialog's view alike. It sets the icon, title, sale text, settings and
 * what's-new actions, the error area, the install state and the versions. An item not yet loaded
 * triggers an asynchronous version request, whose ListUpdateCallback carries this adapter and the
 * row position.
 */
package ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AppInfo;
import app.model.ListUpdateCallback;
import app.model.VersionCheckCallback;
import app.update.AppItemCallback;
import app.update.AppViewBinder;
import app.update.ExpandOnShowListener;
import app.update.OpenLinkClickListener;
import app.update.OpenSettingsClickListener;
import app.update.RefreshRunnable;
import app.update.RemoveItemClickListener;
import app.update.UpdateDialog;
import app.update.VersionCallback;
import com.velrilix.bstore.R;

import java.io.IOException;
import java.util.ArrayList;

import update.UpdateChecker;

public final class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed in is kept, not copied, so callers that change it see the change after a
     * notify call.
     */
    public final ArrayList<AppInfo> items;

    public AppAdapter(ArrayList<AppInfo> items) {
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; bind looks
        // views up by id each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        final AppInfo item = items.get(position);
        bind(context, item, holder.itemView, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UpdateDialog dialog = new UpdateDialog(context);
                dialog.itemListener = new AppItemCallback(item);
                dialog.versionListener = new VersionCallback(item);
                dialog.setOnShowListener(new ExpandOnShowListener());
                dialog.setTitle(item.title);
                // A separate view with no parent is inflated, so the dialog does not take over the
                // list's own row view.
                View view = LayoutInflater.from(context).inflate(R.layout.item_app, null);
                bind(context, item, view, position);
                dialog.setContentView(view);
                dialog.show();
                // Posted after show, so RefreshRunnable runs on the main thread once this click
                // has been handled.
                new Handler(Looper.getMainLooper()).post(new RefreshRunnable(dialog));
            }
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private void bind(Context context, AppInfo item, View view, int position) {
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.iconRes);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        TextView saleText = view.findViewById(R.id.sale_text);
        CharSequence sale = item.getSaleText(context);
        if (sale == null) {
            saleText.setVisibility(View.GONE);
        } else {
            saleText.setText(sale);
            saleText.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.action_settings).setOnClickListener(new OpenSettingsClickListener(context, item));
        View whatsNew = view.findViewById(R.id.whats_new);
        // A value of -1 means the item has no what's-new link, so the chip is hidden.
        if (item.getWhatsNewLink() != -1) {
            whatsNew.setOnClickListener(new OpenLinkClickListener(context, item));
            whatsNew.setVisibility(View.VISIBLE);
        } else {
            whatsNew.setVisibility(View.GONE);
        }
        View errorContainer = view.findViewById(R.id.error_container);
        errorContainer.setOnClickListener(new RemoveItemClickListener(this, item));
        // Before bindVersions, which may show an error of its own at once (offline).
        if (item.errorMessage != null) {
            AppViewBinder.showError(errorContainer, item.errorMessage);
        } else {
            errorContainer.setVisibility(View.GONE);
        }
        AppViewBinder.bindInstallState(context, item, view);
        AppViewBinder.bindVersions(context, item, view);
        // Every bind of an unloaded item, the dialog's copy included, enqueues its own request,
        // and the reply reaches the row through ListUpdateCallback with this position.
        if (!item.loaded) {
            try {
                UpdateChecker.newVersionsCall(item).enqueue(
                    new VersionCheckCallback(item, new ListUpdateCallback(this, position)));
            } catch (IOException e) {
                // The row then stays as bound, with no request in flight.
                e.printStackTrace();
            }
        }
    }
}
