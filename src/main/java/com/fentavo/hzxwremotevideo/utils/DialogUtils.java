package com.fentavo.hzxwremotevideo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * The app's progress and question dialogs.
 */
public class DialogUtils {

    public static ProgressDialog getProgressDialog(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog getAlertDialog(Context context, String title, String msg, String posText, String negText,
                                             DialogInterface.OnClickListener pos, DialogInterface.OnClickListener neg) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(posText, pos).setNegativeButton(negText, neg).setCancelable(false).create();
    }
}
