/*
 * A bottom-sheet dialog that wraps any view given to setContentView in a shared container with an
 * optional title, an optional subtitle and an OK button row. Callers must set title (through
 * setTitle), subtitle, showButtons and actionListener before calling setContentView. The container
 * reads those fields only at that moment, so later changes are not shown. Clicking OK hands the
 * whole container to actionListener and then dismisses the dialog. expand opens the sheet fully
 * and has an effect only once the sheet frame exists, which is after the dialog is shown.
 */
package app.update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velrilix.bstore.R;

public class ActionBottomSheetDialog extends BottomSheetDialog {

    /**
     * Used to get the layout inflater for the container; it is the same context passed to the
     * superclass.
     */
    public Context context;

    public CharSequence title;
    /**
     * Set to true in the constructor; false hides the whole button row.
     */
    public boolean showButtons;
    public CharSequence subtitle;

    /**
     * The caller's view as given, before wrapping; RefreshRunnable and UpdateReceiver pass it to
     * AppViewBinder to rebind its children.
     */
    public View contentView;
    /**
     * Optional; it receives the inflated container rather than the button, so it can look up views
     * inside the content.
     */
    public View.OnClickListener actionListener;

    public ActionBottomSheetDialog(Context context) {
        super(context);
        this.context = context;
        showButtons = true;
    }

    public final void expand() {
        // Returns null before the sheet frame is laid out, for example before show, and then
        // nothing happens.
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // 3 is the expanded state of the sheet
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public final void setContentView(View view) {
        contentView = view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; super.setContentView attaches it afterwards.
        final View container = inflater.inflate(R.layout.dialog_bottomsheet_content_container, null, false);
        View buttonsContainer = container.findViewById(R.id.dialog_buttons_container);
        if (showButtons) {
            buttonsContainer.setVisibility(View.VISIBLE);
        } else {
            buttonsContainer.setVisibility(View.GONE);
        }
        Button actionButton = container.findViewById(R.id.dialog_action);
        actionButton.setText(android.R.string.ok);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (actionListener != null) {
                    // The listener runs before dismiss, so the dialog's views are still intact
                    // when it reads them.
                    actionListener.onClick(container);
                }
                dismiss();
            }
        });
        Button secondaryActionButton = container.findViewById(R.id.dialog_secondary_action);
        // The secondary button is always hidden, so OK is the only action offered.
        secondaryActionButton.setVisibility(View.GONE);
        // A null view leaves the content frame empty while the header and buttons still show.
        if (view != null) {
            FrameLayout contentContainer = container.findViewById(R.id.dialog_content);
            contentContainer.addView(view);
        }
        TextView titleView = container.findViewById(R.id.dialog_title);
        // A null or empty title collapses the title row; for example, "" sets it to GONE.
        if (title == null || title.length() == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        TextView subtitleView = container.findViewById(R.id.dialog_subtitle);
        if (subtitle == null || subtitle.length() == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
        }
        super.setContentView(container);
    }

    /**
     * Only stores the text for the custom title row and does not call the platform title, so it
     * has an effect only if called before setContentView.
     */
    @Override
    public final void setTitle(CharSequence text) {
        title = text;
    }
}
