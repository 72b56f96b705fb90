/*
 * Shows a two-button dialog about the contacts permission. The nextStep flag chosen at
 * construction picks the message and the confirm-button label. It then reports the user's choice
 * to the listener inherited from BaseDialog.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.dialog.BaseDialog;

/**
 * Explains the contacts permission, with wording that depends on nextStep, and forwards the user's
 * answer to the dialog's listener.
 */
public class PermissionDialog extends BaseDialog {
    /**
     * Chooses between the "next" and "set" wordings for both the message and the confirm button.
     */
    private boolean nextStep = true;

    public PermissionDialog(Context context, boolean isNext) {
        super(context, R.style.Dialog);
        // Assigned before setContentView because the override reads nextStep to pick its strings.
        nextStep = isNext;
        setContentView(R.layout.permission_dialog);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's layout params come from the dialog window when
        // the view is attached.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        String content = nextStep ? getContext().getString(R.string.permission_contacts_nexttoset) : getContext().getString
                (R.string.permission_contacts_settoset);
        String action = nextStep ? getContext().getString(R.string.permission_contacts_next) : getContext().getString(R.string.permission_contacts_set);
        
        ((TextView)view.findViewById(R.id.permission_content)).setText(content);
        ((TextView)view.findViewById(R.id.permission_ok)).setText(action);
        
        // Both buttons route to onClick below, which tells them apart by view id.
        view.findViewById(R.id.permission_cancel).setOnClickListener(this);
        view.findViewById(R.id.permission_ok).setOnClickListener(this);
        
        // Hands the built view to the View overload so the int overload is not re-entered.
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // The listener is called with no null check, so it must be set before either button can be
        // tapped. Each branch dismisses first and then notifies.
        int id = v.getId();
        switch (id) {
            case R.id.permission_cancel:
                dismiss();
                //执行取消后的代码
                listener.onCancel();
                break;
            case R.id.permission_ok:
                dismiss();
                //执行确定按钮后的代码
                listener.onConfirm("");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only dismisses; the listener's onCancel is not called here. The event
        // still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
