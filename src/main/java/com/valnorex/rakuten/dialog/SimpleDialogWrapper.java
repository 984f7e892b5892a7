package com.valnorex.rakuten.dialog;

import android.content.Context;
import android.content.DialogInterface;

import f2.c0_2;

import g.d_2;
import g.h;

/**
 * Static helpers that build, show and return a message dialog. Button clicks run the given
 * callback.
 */
public class SimpleDialogWrapper {

    /**
     * cb must be non-null by the time the button is clicked.
     */
    public static h openMessageDialog (Context context, String title, String ok, String msg, final DialogMessageCallback cb) {
        c0_2 builder = new c0_2(context);
        d_2 params = (d_2) builder.c;
        params.d = title;
        String message = msg;

        params.f =  message;
        DialogInterface.OnClickListener ad = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.ok();
            }
        };
        params.g = ok;

        params.h = ad;

        h dialog = builder.a();
        dialog.show();

        // Back and outside-tap cancelling are switched off after show(), so only the buttons close
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Like openMessageDialog, with a second button wired to cb.cancel().
     */
    public static h openOkCancelDialog
            (Context context, String title, String ok, String cancel, String msg, final DialogOkCancelCallback cb) {
        c0_2 builder = new c0_2(context);
        d_2 params = (d_2) builder.c;
        params.d = title;
        String message = msg;
        params.f =  message;


        // yes
        DialogInterface.OnClickListener ad = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.ok();
            }
        };
        params.g = ok;
        params.h = ad;

        // no
        DialogInterface.OnClickListener nad = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.cancel();
            }
        };
        params.i = cancel;
        params.j = nad;

        h dialog = builder.a();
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
