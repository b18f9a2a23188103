package app.model;

import com.velrilix.bstore.R;

/**
 * Free edition; getWhatsNewLink returns a string resource id in place of the base -1.
 */
public final class BudgetBlitzInfo extends AppInfo {
    public BudgetBlitzInfo(String title) {
        super("biz.velrilix.budgetfree", R.mipmap.ic_budgetblitz, title);
    }

    @Override
    public final int getWhatsNewLink() {
        return R.string.whats_new_link;
    }
}
