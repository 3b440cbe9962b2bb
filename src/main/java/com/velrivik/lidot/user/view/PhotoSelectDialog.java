/*
 * A dialog anchored to the bottom of the screen that offers three actions: take a photo, choose a
 * photo, or cancel. The constructor inflates the layout and sets up the window's animation,
 * gravity and dimming. It then sets the content view and wires the buttons through setView. Last,
 * it widens the window to full screen width. The take and choose actions are passed to the
 * supplied listener, while cancel only closes the dialog.
 */
package com.velrivik.lidot.user.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.lidot.user.R;

public class PhotoSelectDialog extends Dialog {
    private View dialogView;


    public PhotoSelectDialog(Context context, int themeResId, ClickListener clickListener) {
        super(context, themeResId);
        dialogView = LayoutInflater.from(context).inflate(R.layout.user_dialog_for_head, null);
        // Window styling is skipped when the dialog has no window, but the content and click
        // wiring below still run.
        if (this.getWindow() != null) {
            this.getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
            this.getWindow().setGravity(Gravity.BOTTOM);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Dims whatever is behind the dialog to half strength.
            this.getWindow().setDimAmount(0.5F);
        }

        this.setContentView(dialogView);

        // A tap outside the sheet cancels and closes the dialog, so it can close even when no
        // buttons are wired.
        this.setCanceledOnTouchOutside(true);

        setView(context, dialogView, clickListener);
        // Overrides the theme's width so the sheet spans the screen; the height follows the
        // inflated content.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
    }

    /**
     * Finds the three text views in the inflated layout. If clickListener is null, no handler is
     * attached to any of them, including cancel.
     */
    private void setView(Context context, View dialogView, ClickListener clickListener) {
        final TextView tvTakePhoto = dialogView.findViewById(R.id.tv_take_photo);
        final TextView tvChoosePhoto = dialogView.findViewById(R.id.tv_choose_photo);
        final TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        if (clickListener != null) {
            Log.e("s", "s");
            tvTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open here; the listener decides whether to dismiss it.
                    clickListener.onTakePhotoClick();
                }
            });
            tvChoosePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onChoosePhotoClick();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel dismisses the dialog without notifying the listener.
                    PhotoSelectDialog.this.dismiss();
                }
            });
        }
    }
}
