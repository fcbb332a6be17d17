/*
 * Static helpers that build and show alert dialogs straight away. The confirmation dialog is the
 * general one with the platform's OK and Cancel texts, and the import prompt is the PIN dialog.
 */
package net.oneformapp.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quatalor.sync.helper.PinEntryDialogHelper;

public class DialogUtil {
    public static void showConfirmationDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener onConfirm) {
        // Cancel gets no listener, so it only closes the dialog.
        showGenericDialog(context, title, message, context.getString(android.R.string.ok),
                context.getString(android.R.string.cancel), onConfirm, null);
    }

    public static void showSyncDialog(Context context, int layout) {
        // Shows the layout with a single OK button that only closes it.
        new AlertDialog.Builder(context).setView(layout).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showImportProfileAuthDialog(Activity activity,
                                                   PinEntryDialogHelper.PinEntryDialogListener listener) {
        // The entered PIN goes to the listener; cancelling calls nothing.
        PinEntryDialogHelper.showPinEntryDialog(activity, listener);
    }

    /**
     * A button whose text is null is not shown.
     */
    public static void showGenericDialog(Context context, String title, String message,
                                         String positiveText, String negativeText,
                                         DialogInterface.OnClickListener onPositive,
                                         DialogInterface.OnClickListener onNegative) {
        // No reference to the dialog is kept; once shown, it is left to its buttons.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .show();
    }
}
