/*
 * Shows a full-width dialog anchored to the bottom of the screen with a title, a message and
 * cancel and confirm buttons, and reports which button was pressed to a callback. Each show call
 * first closes the dialog this instance still has on screen. It then builds a new dialog, fills
 * its texts and buttons, and applies the window layout before displaying it.
 */
package com.bc.activities.details.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bc.common.util.Logger;
import com.bc.loader.R;

public class NormalDialogDisplay {

    /**
     * The dialog built by the latest show call; it is set back to null only when dismiss closes a
     * dialog that is showing.
     */
    private Dialog dialog;

    public NormalDialogDisplay() {
    }

    public void show(Context pContext, String pTitle, String pContent, String pTextCancel,
                     String pTextConfirm, boolean pDismissOnTouchOutside, boolean pShouldAlwaysDismiss,
                     IDialogNormalOnClickCallback pDialogNormalOnClickCallback) {
        // Closes a dialog from an earlier call that is still showing, so one instance never shows
        // two at once.
        this.dismiss();
        this.dialog = new Dialog(pContext, R.style.bcad_DialogTranslucent);
        this.dialog.setContentView(R.layout.bcad_dialog_normal);
        this.setTexts(pTitle, pContent);
        this.setButtons(pTextCancel, pTextConfirm, pShouldAlwaysDismiss, pDialogNormalOnClickCallback);
        // One flag drives both cancelling with the back key and cancelling by a touch outside the
        // dialog.
        this.dialog.setCancelable(pDismissOnTouchOutside);
        this.dialog.setCanceledOnTouchOutside(pDismissOnTouchOutside);
        Window dialogWindow = this.dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
        this.dialog.show();
    }

    /**
     * A null or empty string leaves the layout's own text in place.
     */
    private void setTexts(String pTitle, String pContent) {
        if (!TextUtils.isEmpty(pTitle)) {
            TextView title = this.dialog.findViewById(R.id.dialog_normal_title);
            title.setText(pTitle);
        }

        if (!TextUtils.isEmpty(pContent)) {
            TextView content = this.dialog.findViewById(R.id.dialog_normal_content);
            content.setText(pContent);
        }

    }

    private void setButtons(String pTextCancel, String pTextConfirm,
                            final boolean shouldAlwaysDismiss, final IDialogNormalOnClickCallback callback) {
        Button btnCancel = this.dialog.findViewById(R.id.dialog_normal_cancel);
        Button btnConfirm = this.dialog.findViewById(R.id.dialog_normal_confirm);
        if (!TextUtils.isEmpty(pTextCancel)) {
            btnCancel.setText(pTextCancel);
        }

        if (!TextUtils.isEmpty(pTextConfirm)) {
            btnConfirm.setText(pTextConfirm);
        }

        class OnBtnClickListener implements View.OnClickListener {
            public void onClick(View v) {
                boolean isConfirm = v.getId() == R.id.dialog_normal_confirm;
                // Confirm always closes the dialog. Cancel closes it only when shouldAlwaysDismiss
                // is true; otherwise the dialog stays open while the callback still runs.
                if (isConfirm || shouldAlwaysDismiss) {
                    NormalDialogDisplay.this.dismiss();
                }

                // The callback runs after any dismiss and gets true for confirm, false for cancel.
                if (callback != null) {
                    callback.clickCallback(isConfirm);
                } else {
                    Logger.errorWithTag("DialogNormalDisplay", "dialogNormalOnClickCallback is null");
                }

            }
        }

        OnBtnClickListener onBtnClickListener = new OnBtnClickListener();
        btnCancel.setOnClickListener(onBtnClickListener);
        btnConfirm.setOnClickListener(onBtnClickListener);
    }

    private void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }

    }
}
