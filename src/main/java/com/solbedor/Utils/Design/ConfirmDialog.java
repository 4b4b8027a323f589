/*
 * Builds a light-themed confirmation dialog once in the constructor and keeps it for the life of
 * the object, so show, hide, dismiss and isShowing all act on that single instance. Only the
 * positive button reaches the supplied ConfirmListener. The negative button and the back key close
 * the dialog without notifying anyone.
 */
package com.solbedor.Utils.Design;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.solbedor.R;

public class ConfirmDialog {

    private final ConfirmListener listener;
    private MaterialDialog dialog;

    public ConfirmDialog(Context context, final ConfirmListener listener) {
        this.listener = listener;
        this.dialog = new MaterialDialog.Builder(context)
            .title(R.string.dialog_warning_title)
            .content(R.string.sure_dialog_content)
            .positiveText(R.string.dialog_interrupt)
            .negativeText(R.string.dialog_cancel)
            .theme(Theme.LIGHT)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    // The dialog is dismissed before the listener is called. The negative and
                    // back-key paths never reach onConfirm.
                    ConfirmDialog.this.listener.onConfirm();
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            })
            .keyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface i, int keyCode, KeyEvent event) {
                    // The back key is consumed on both its down and up events, so default handling
                    // never runs. The dialog is dismissed only on ACTION_UP and the listener is
                    // skipped, so back acts like the negative button.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            i.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            })
            .build();
    }

    /**
     * hide and dismiss check for a null dialog while show and isShowing do not. The field is set
     * in the constructor and never reassigned, so it is not null for any instance built here.
     */
    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

}
