/*
 * Checks the repeat-days dialog against a day bitmask, Monday as 1 up to Sunday as 64: a mask set
 * before show ticks its days, day buttons toggle bits, and confirm hands the edited mask to the
 * listener.
 */
package cn.calsavia.easyfm.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calsavia.easyfm.R;

@RunWith(RobolectricTestRunner.class)
public class RepeatChooseDialogTest {

    @Test
    public void savedDaysAreTickedAndConfirmReturnsTheEditedMask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RepeatChooseDialog dialog = new RepeatChooseDialog(activity);
        // An array so the lambda can write the code back; -1 means the listener never ran.
        int[] chosen = {-1};
        dialog.setListener(code -> chosen[0] = code);
        // As the alarm screen does: the saved mask (Monday, Wednesday, Sunday) before the first show.
        dialog.setStatus(1 + 4 + 64);
        dialog.show();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.select_monday).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.select_tuesday).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.select_sunday).getVisibility());

        // Tuesday toggles on (+2) and Sunday off (-64), so 69 becomes 7.
        dialog.findViewById(R.id.button_repeat_tuesday).performClick();
        dialog.findViewById(R.id.button_repeat_sunday).performClick();
        dialog.findViewById(R.id.button_confirm).performClick();
        assertEquals(1 + 2 + 4, chosen[0]);

        // A mask set while the dialog exists replaces the ticks.
        dialog.setStatus(32);
        // Confirming without touching any day returns exactly 32, so the earlier ticks were
        // dropped when the new mask was set.
        dialog.show();
        dialog.findViewById(R.id.button_confirm).performClick();
        assertEquals(32, chosen[0]);
    }
}
