package app.model;

import com.velrilix.bstore.R;

/**
 * Free edition; getLimit returns a string resource id in place of the base -1.
 */
public final class BudgetBlitzInfo extends AppInfo {
    public BudgetBlitzInfo(String title) {
        super("biz.velrilix.budgetfree", R.mipmap.ic_budgetblitz, title);
    }

    @Override
    public final int getLimit() {
        return R.string.whats_new_link;
    }
}
