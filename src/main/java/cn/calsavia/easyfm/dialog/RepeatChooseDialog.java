/*
 * Weekday picker for alarm repeats. Each day row toggles the visibility of its check mark, and the
 * visible marks are the only selection state; on confirm they are packed into a seven-bit mask for
 * RepeatListener, and setStatus unpacks a mask back into marks. Views are bound in onCreate, so a
 * status set earlier waits in the field and is applied by showStatus once bindViews has run.
 */
package cn.calsavia.easyfm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.calsavia.easyfm.R;

public class RepeatChooseDialog extends Dialog implements View.OnClickListener {

    private LinearLayout mondayButton,
            tuesdayButton,
            wednesdayButton,
            thursdayButton,
            fridayButton,
            saturdayButton,
            sundayButton;
    private TextView confirmButton;
    private ImageView mondayCheck,
            tuesdayCheck,
            wednesdayCheck,
            thursdayCheck,
            fridayCheck,
            saturdayCheck,
            sundayCheck;

    private RepeatListener listener;
    /**
     * Last mask given to setStatus, Monday in bit 0 through Sunday in bit 6; it starts at 0, so a
     * fresh dialog opens with no day ticked.
     */
    private int status;

    public RepeatChooseDialog(@NonNull Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    public RepeatChooseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RepeatChooseDialog(@NonNull Context context, boolean cancelable,
                                 @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_alarm_repeat_choose);
        bindViews();
        // Must follow bindViews because showStatus dereferences every check view.
        showStatus();
    }

    private void bindViews() {
        mondayButton = findViewById(R.id.button_repeat_monday);
        tuesdayButton = findViewById(R.id.button_repeat_tuesday);
        wednesdayButton = findViewById(R.id.button_repeat_wednesday);
        thursdayButton = findViewById(R.id.button_repeat_thursday);
        fridayButton = findViewById(R.id.button_repeat_friday);
        saturdayButton = findViewById(R.id.button_repeat_saturday);
        sundayButton = findViewById(R.id.button_repeat_sunday);
        confirmButton = findViewById(R.id.button_confirm);

        mondayCheck = findViewById(R.id.select_monday);
        tuesdayCheck = findViewById(R.id.select_tuesday);
        wednesdayCheck = findViewById(R.id.select_wednesday);
        thursdayCheck = findViewById(R.id.select_thursday);
        fridayCheck = findViewById(R.id.select_friday);
        saturdayCheck = findViewById(R.id.select_saturday);
        sundayCheck = findViewById(R.id.select_sunday);

        // One shared listener; onClick tells the rows apart by comparing references.
        mondayButton.setOnClickListener(this);
        tuesdayButton.setOnClickListener(this);
        wednesdayButton.setOnClickListener(this);
        thursdayButton.setOnClickListener(this);
        fridayButton.setOnClickListener(this);
        saturdayButton.setOnClickListener(this);
        sundayButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A day row flips its mark between VISIBLE and GONE; INVISIBLE is never set, so GONE means
        // unselected.
        if (v == mondayButton) {
            if (mondayCheck.getVisibility() == View.VISIBLE) {
                mondayCheck.setVisibility(View.GONE);
            } else {
                mondayCheck.setVisibility(View.VISIBLE);
            }
        } else if (v == tuesdayButton) {
            if (tuesdayCheck.getVisibility() == View.VISIBLE) {
                tuesdayCheck.setVisibility(View.GONE);
            } else {
                tuesdayCheck.setVisibility(View.VISIBLE);
            }
        } else if (v == wednesdayButton) {
            if (wednesdayCheck.getVisibility() == View.VISIBLE) {
                wednesdayCheck.setVisibility(View.GONE);
            } else {
                wednesdayCheck.setVisibility(View.VISIBLE);
            }
        } else if (v == thursdayButton) {
            if (thursdayCheck.getVisibility() == View.VISIBLE) {
                thursdayCheck.setVisibility(View.GONE);
            } else {
                thursdayCheck.setVisibility(View.VISIBLE);
            }
        } else if (v == fridayButton) {
            if (fridayCheck.getVisibility() == View.VISIBLE) {
                fridayCheck.setVisibility(View.GONE);
            } else {
                fridayCheck.setVisibility(View.VISIBLE);
            }
        } else if (v == saturdayButton) {
            if (saturdayCheck.getVisibility() == View.VISIBLE) {
                saturdayCheck.setVisibility(View.GONE);
            } else {
                saturdayCheck.setVisibility(View.VISIBLE);
            }
        } else if (v == sundayButton) {
            if (sundayCheck.getVisibility() == View.VISIBLE) {
                sundayCheck.setVisibility(View.GONE);
            } else {
                sundayCheck.setVisibility(View.VISIBLE);
            }
        } else if (v == confirmButton) {
            // Without a listener the choice is discarded, but the dialog still closes.
            if (listener != null) {
                // Bit mask of the chosen days, Monday is bit 0
                int repeat = 0;
                // Example: Monday, Wednesday and Sunday ticked gives 1 + 4 + 64 = 69; all seven
                // give 127 and none gives 0.
                repeat += (mondayCheck.getVisibility() == View.GONE ? 0 : 1);
                repeat += (tuesdayCheck.getVisibility() == View.GONE ? 0 : 1) * 2;
                repeat += (wednesdayCheck.getVisibility() == View.GONE ? 0 : 1) * 4;
                repeat += (thursdayCheck.getVisibility() == View.GONE ? 0 : 1) * 8;
                repeat += (fridayCheck.getVisibility() == View.GONE ? 0 : 1) * 16;
                repeat += (saturdayCheck.getVisibility() == View.GONE ? 0 : 1) * 32;
                repeat += (sundayCheck.getVisibility() == View.GONE ? 0 : 1) * 64;
                listener.onRepeatChosen(repeat);
            }
            dismiss();
        }
    }

    public void setListener(RepeatListener listener) {
        this.listener = listener;
    }

    /**
     * Ticks the days of the given mask. It may be called before the dialog is first shown; the
     * mask is then applied when the views are bound.
     */
    public void setStatus(int status) {
        // Stored first so that onCreate can apply it later if the views are not bound yet.
        this.status = status;
        // confirmButton is assigned in bindViews, so non-null means the check views exist and can
        // be updated now.
        if (confirmButton != null) {
            showStatus();
        }
    }

    private void showStatus() {
        // The array order must match the bit order used on confirm, Monday first.
        ImageView[] checks = {mondayCheck, tuesdayCheck, wednesdayCheck, thursdayCheck,
                fridayCheck, saturdayCheck, sundayCheck};
        for (int i = 0; i < checks.length; i++) {
            // Example: status 69 sets bits 0, 2 and 6 and shows Monday, Wednesday and Sunday; bits
            // above 6 are ignored.
            checks[i].setVisibility((status & (1 << i)) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives the mask built when confirm is pressed.
     */
    public interface RepeatListener {
        void onRepeatChosen(int code);
    }

}
