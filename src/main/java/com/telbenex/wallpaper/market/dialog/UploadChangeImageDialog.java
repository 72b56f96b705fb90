/*
 * Two-button confirmation dialog: cancel and OK each dismiss it and then notify the
 * ActionListener, with OK sending an empty string.
 */
package com.telbenex.wallpaper.market.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telbenex.wallpaper.market.R;

public class UploadChangeImageDialog extends BaseDialog{

    public UploadChangeImageDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.upload_change_image_layout);
    }
    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        view.findViewById(R.id.upload_change_image_cancel).setOnClickListener(this);
        view.findViewById(R.id.upload_change_image_ok).setOnClickListener(this);
        UploadChangeImageDialog.this.setContentView(view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_change_image_cancel:
                this.dismiss();
                // listener must be set before a tap, since it is called without a null check.
                listener.onCancel();
                break;
            case R.id.upload_change_image_ok:
                this.dismiss();
                listener.onConfirm("");
                break;
        }
    }
}
