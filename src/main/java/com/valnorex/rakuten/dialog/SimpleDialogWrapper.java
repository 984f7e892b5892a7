/*
 * Static helpers that build and show androidx AlertDialogs with a title, a message and either a
 * single OK button or OK and cancel buttons, passing each tap to a callback interface. Each dialog
 * is made non-cancelable right after show, so only its buttons close it. The dialog is returned so
 * the caller can dismiss or keep it.
 */
package com.valnorex.rakuten.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class SimpleDialogWrapper {

    public static AlertDialog openMessageDialog (Context context, String title, String ok, String msg, final DialogMessageCallback cb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        // AlertDialog dismisses itself after a button listener returns, so the callbacks need not
        // close it.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.ok();
            }
        };
        builder.setPositiveButton(ok, okListener);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Cancelable settings applied after show still take effect, because the dialog checks them
        // when a back press or outside touch arrives.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static AlertDialog openOkCancelDialog
            (Context context, String title, String ok, String cancel, String msg, final DialogOkCancelCallback cb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);


        // yes
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.ok();
            }
        };
        builder.setPositiveButton(ok, okListener);

        // no
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.cancel();
            }
        };
        builder.setNegativeButton(cancel, cancelListener);

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface DialogMessageCallback{
        void ok();
    }

    public interface DialogOkCancelCallback{
        void ok();
        void cancel();
    }
}
