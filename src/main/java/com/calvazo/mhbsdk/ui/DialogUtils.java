/*
 * Builds and shows modal alert dialogs with one or two buttons, using either the AppCompat
 * AlertDialog or the framework android.app.AlertDialog. showMessageDialog stores its callback in a
 * static field, and its OK button reads that field at click time, so a later call replaces the
 * callback that an earlier, still-open dialog will fire. Every dialog these methods show is set
 * not to cancel on an outside touch. buildMessageDialog returns an unshown builder, so the caller
 * decides when and how to show it.
 */
package com.calvazo.mhbsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogUtils {
    /**
     * goLoginPage has an empty default, so an implementer overrides it only if clicking OK should
     * lead somewhere.
     */
    public interface DialogCallback {
        default void goLoginPage() {
        }
    }

    /**
     * Shared by all dialogs from showMessageDialog and replaced only by its next call.
     */
    private static DialogCallback callback = null;

    /**
     * 顯示通用訊息 dialog
     */
    public static void showMessageDialog(Context context, String message,
            String strOK, DialogCallback back) {
        DialogUtils.callback = back;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null message gives a dialog with only the button; an empty string is still passed to
        // setMessage here, unlike in the framework-builder methods below.
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reads the static field rather than back, so if showMessageDialog ran again
                // before this click, the newer callback is the one invoked.
                if (DialogUtils.callback != null) {
                    DialogUtils.callback.goLoginPage();
                }

                dialog.dismiss();
            }
        });

        // show() creates and displays the dialog in one step, so the outside-touch rule is applied
        // to the dialog it returns.
        AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public static AlertDialog.Builder buildMessageDialog(Context context, String message,
            String strOK) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        return builder;
    }

    public static void showConfirmDialog(final Activity activity, String message,
            String strOkBtn, final DialogInterface.OnClickListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        // Both null and "" skip setMessage, leaving a dialog that shows only its button.
        boolean isEmptyMsg = (message == null || message.equals(""));
        if (!isEmptyMsg) {
            builder.setMessage(message);
        }

        // Framework AlertDialog buttons dismiss the dialog after their listener runs, so no
        // explicit dismiss is needed here.
        builder.setPositiveButton(strOkBtn, listener);
        android.app.AlertDialog alertDialog = builder.create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public static void showTwoButtonDialog(final Activity activity, final String message,
            final String positiveText, final String negativeText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        boolean isEmptyMsg = (message == null || message.equals(""));
        if (!isEmptyMsg) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(positiveText, positiveListener);
        // Each listener receives the dialog and the button constant that was clicked.
        builder.setNegativeButton(negativeText, negativeListener);
        android.app.AlertDialog alertDialog = builder.create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
}
