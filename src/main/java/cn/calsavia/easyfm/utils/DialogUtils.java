/*
 * Shows a modal two-button confirmation AlertDialog and forwards the button clicks to the two
 * small callback interfaces declared here.
 */
package cn.calsavia.easyfm.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogUtils {

    /**
     * The title is skipped when empty. The dialog cannot be cancelled by back or an outside tap,
     * so the user must press one of the two buttons. Both listeners are called without a null
     * check.
     */
    public static void showDialog(Context context, String title, String message, String yesText, String noText, PositiveClickListener yes, NegativeClickListener no) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(yesText, (DialogInterface dialog, int which) -> {
            // Standard AlertDialog buttons close the dialog themselves, so no explicit dismiss is
            // needed before the positive callback.
            yes.onPositive();
        });
        builder.setNegativeButton(noText, (DialogInterface dialog, int which) -> {
            // Dismissing before calling onNegative means the callback runs with the dialog already
            // closing.
            dialog.dismiss();
            no.onNegative();
        });
        builder.show();
    }

    public interface PositiveClickListener {
        void onPositive();
    }

    public interface NegativeClickListener {
        void onNegative();
    }
}
