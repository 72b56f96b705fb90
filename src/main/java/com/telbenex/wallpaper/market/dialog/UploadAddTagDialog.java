/*
 * Dialog for typing a tag: it inflates its layout, wires the cancel, OK and clear controls, and
 * shows a live character count. OK and cancel dismiss first and then report to the ActionListener,
 * with OK passing the typed text.
 */
package com.telbenex.wallpaper.market.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.market.R;

public class UploadAddTagDialog extends BaseDialog{
    private EditText inputField;
    private TextView countView;
    private ImageView clearButton;

    public UploadAddTagDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.upload_add_tag_dialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        view.findViewById(R.id.upload_add_tag_cancel).setOnClickListener(this);
        view.findViewById(R.id.upload_add_tag_ok).setOnClickListener(this);
        inputField = (EditText) view.findViewById(R.id.upload_add_tag_edittext);
        countView = (TextView) view.findViewById(R.id.upload_add_tag_count);
        clearButton = (ImageView) view.findViewById(R.id.upload_clear_tag);
        clearButton.setOnClickListener(clearListener);
        inputField.addTextChangedListener(textWatcher);
        UploadAddTagDialog.this.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // listener is called without a null check, so setListener must run before either button is
        // tapped.
        switch (v.getId()) {
            case R.id.upload_add_tag_cancel:
                this.dismiss();
                listener.onCancel();
                break;
            case R.id.upload_add_tag_ok:
                this.dismiss();
                // The text may be empty, since no check is made here.
                listener.onConfirm(inputField.getText().toString());

                break;
        }
    }

    /**
     * Does nothing before the layout is set. Otherwise it makes the field focusable, focuses it
     * and asks the input method to show the keyboard for it.
     */
    public void showKeyboard() {
        if (inputField == null) {
            return;
        }
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputField, 0);
    }

    View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setText fires the watcher, whose beforeTextChanged makes the button visible, so
            // hiding it has to come after this line.
            inputField.setText("");
            clearButton.setVisibility(View.GONE);
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit shows the clear button, including deletions that leave the field empty.
            clearButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against 20, so 7 characters display as 7/20.
            countView.setText(String.format("%s/20", s.length()));

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
