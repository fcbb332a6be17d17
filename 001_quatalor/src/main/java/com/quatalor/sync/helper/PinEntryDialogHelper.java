/*
 * Shows a dialog with a numeric password field and passes its text to the listener when OK is
 * pressed.
 */
package com.quatalor.sync.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.quatalor.core.R;

public class PinEntryDialogHelper {
    public interface PinEntryDialogListener {
        /**
         * Gets the text as typed, which may be empty, together with the dialog; AlertDialog closes
         * itself after a button click.
         */
        void onPinEntered(String pin, DialogInterface dialog);
    }

    public static void showPinEntryDialog(Activity activity, final PinEntryDialogListener listener) {
        final EditText pin = new EditText(activity);
        // Digits only, shown masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity).setTitle(R.string.sync_pin_title).setView(pin)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read at click time, so the listener gets the final text;
                        // Cancel calls nothing.
                        listener.onPinEntered(pin.getText().toString(), dialog);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
