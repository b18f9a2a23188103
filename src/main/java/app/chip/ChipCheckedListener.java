/*
 * Forwards a chip's checked-state change to the chip's group first and then to the chip's own
 * listener, so the group's selection is already updated when that listener runs. The group is
 * reached through the chip's internal listener, which must be a GroupListener or the cast throws
 * ClassCastException.
 */
package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import checkable.CheckGroup;
import checkable.CheckableView;
import checkable.GroupListener;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Chip chip = this.chip;
        // A null internal listener skips all group handling, and only the outer listener is
        // called.
        CheckableView.CheckedListener<Chip> internalListener = chip.onCheckedChangeListenerInternal;
        if (internalListener != null) {
            // checks or unchecks the chip within its group
            GroupListener groupListener = (GroupListener) (Object) internalListener;
            if (isChecked) {
                if (groupListener.group.check(chip)) {
                    groupListener.group.notifyCheckedChanged();
                }
            } else {
                CheckGroup group = groupListener.group;
                // The group's own selectionRequired flag goes into uncheck, so the group decides
                // whether this chip may end up unchecked; observers are notified only on a true
                // result.
                if (group.uncheck(chip, group.selectionRequired)) {
                    groupListener.group.notifyCheckedChanged();
                }
            }
        }
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.onCheckedChangeListener;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
        }
    }

    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }
}
