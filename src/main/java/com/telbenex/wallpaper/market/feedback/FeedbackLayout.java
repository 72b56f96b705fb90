/*
 * Hosts a feedback form where the user writes a description, picks a contact method, enters
 * contact details and attaches up to three screenshots, then posts it all to a report endpoint.
 * Each picked image is downscaled, cached as a JPEG in the app cache directory under a per-slot
 * name, and shown as a thumbnail in one of three slots that reveal and hide themselves as images
 * are added and removed. Submitting checks the inputs, saves the contact choice for the next
 * visit, and starts a 39-second timeout message before a background thread uploads the text and
 * cached images. The upload result returns on the UI thread, where it either finishes the activity
 * or re-enables the commit button.
 */
package com.telbenex.wallpaper.market.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.kinfoc.HttpUploader;
import com.telbenex.wallpaper.commonutils.DeviceUtils;
import com.telbenex.wallpaper.commonutils.ScreenUtils;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.UploadFile;
import com.telbenex.wallpaper.market.FeedBackActivity;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.util.LayoutListenerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackLayout extends RelativeLayout {
    /**
     * Sent as the "type" form field of every upload; it is static, so a change applies to all
     * instances.
     */
    public static String feedbackType = "feedback";
    /**
     * The spinner reports a selection after layout for its initial or restored position; while
     * this is true that first callback is swallowed, so contact text restored in bindViews is not
     * cleared.
     */
    private boolean skipNextSelection = true;
    /**
     * Receives events from the three image slots, whose indexes 0 to 2 match the cache file names
     * and the activity request codes.
     */
    FeedbackAddView.FeedbackOperListener addViewListener =
            new FeedbackAddView.FeedbackOperListener() {
                @Override
                public void onImageDeleted(int index) {
                    // Removes only the cached JPEG for that slot; the upload later reads the
                    // cache, so a deleted image is not sent.
                    deleteCachedImage(getContext(), index);
                }

                @Override
                public void onAddClicked(int index) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ((Activity) getContext()).startActivityForResult(intent, index);
                }

                @Override
                public void onImageSet() {
                    // Reveals the slot after each filled one; for example, filling slot 0 shows
                    // slot 1. getAddView(3) returns null, so the last pass does nothing.
                    for (int i = 0; i < 3; i++) {
                        FeedbackAddView curAddView = getAddView(i);
                        FeedbackAddView nextAddView = getAddView(i + 1);
                        if (curAddView != null && !curAddView.isEmpty()) {
                            if (nextAddView != null && nextAddView.isHidden()) {
                                nextAddView.show();
                            }
                        }
                    }
                    if (addTextHint != null) {
                        addTextHint.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onChangeFinished() {
                    // Runs only when the last slot is empty. Walking from slot 2 down, it hides a
                    // slot when both it and the one before are empty, leaving one empty slot after
                    // the filled ones. With slot 0 filled and slots 1 and 2 empty, i=2 hides slot
                    // 2, and i=1 keeps slot 1 because slot 0 is filled.
                    if (getAddView(2).isEmpty()) {
                        for (int i = 2; i > 0; i--) {
                            FeedbackAddView curAddView = getAddView(i);
                            FeedbackAddView lastAddView = getAddView(i - 1);
                            if (curAddView != null) {
                                if (curAddView.isEmpty() && lastAddView != null &&
                                        lastAddView.isEmpty()) {
                                    curAddView.hide();
                                }
                            }
                        }
                        // The "add" hint only comes back when no image is left, meaning slot 0 is
                        // empty and slot 1 is hidden.
                        if (addView0.isEmpty() && addView1.isHidden()) {
                            if (addTextHint != null) {
                                addTextHint.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            };
    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (skipNextSelection) {
                skipNextSelection = false;
                return;

            }

            // Each real change of contact method clears the typed text. When the email method is
            // chosen, the account email, if there is one, is offered as a hint rather than text.
            String email = getContext().getString(R.string.feedback_contact_email);
            contactEdit.setHint("");
            if (null != email && email.equals(parent.getItemAtPosition(pos).toString())) {
                String eMailPre = feedbackHelper.getAccountEmail(getContext());
                if (!TextUtils.isEmpty(eMailPre)) {
                    contactEdit.setText("");
                    contactEdit.setHint(eMailPre);
                } else {
                    contactEdit.setText("");
                }
            } else {

                contactEdit.setText("");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // setBackgroundResource takes its padding from the drawable, so the left padding is
            // read first and put back, and the other sides are set to 0; this undoes the highlight
            // from showContactError.
            if (!hasFocus) {
                int pL = contactEdit.getPaddingLeft();
                contactEdit
                        .setBackgroundResource(R.drawable.feedback_edittext_default_bg);
                contactEdit.setPadding(pL, 0, 0, 0);
            }
        }
    };

    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the email method is selected and the hint holds the account email, the first
            // touch turns the hint into real text so the user can edit it.
            String item = contactMethodSpinner.getSelectedItem().toString();
            String email = getContext().getString(R.string.feedback_contact_email);
            if (null != email
                    && email.equals(item) && contactEdit.getHint() != null) {
                String hint_txt = contactEdit.getHint().toString();
                if (!TextUtils.isEmpty(hint_txt)) {
                    contactEdit.setText(hint_txt);
                    contactEdit.setHint("");
                }
            }
            // Returning false lets the EditText still handle the touch for focus and cursor
            // placement.
            return false;
        }
    };
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_commit:
                    submit();
                    break;
            }

        }
    };
    private EditText descriptionEdit;
    private EditText contactEdit;
    private Spinner contactMethodSpinner;
    private View commitButton;
    private ProgressBar progressBar;
    private TextView addTextHint;
    private FeedbackAddView addView0;
    private FeedbackAddView addView1;
    private FeedbackAddView addView2;
    private FeedbackManager feedbackHelper;
    private List<String> imageNames;
    private Activity mActivity;

    /**
     * Message 0 is the submit timeout set in sendFeedback. If it fires, the spinner is hidden and
     * a failure toast is shown, while the commit button stays disabled until onSubmitResult runs.
     */
    private Handler mResultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getContext().getString(R.string.feedback_fail),
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    public FeedbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onSubmitResult calls finish() on this activity after a successful upload, so it must be set
     * before submitting.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private static void deleteCachedImages(Context context) {
        for (int i = 0; i < 3; i++) {
            deleteCachedImage(context, i);
        }
    }

    private static void deleteCachedImage(Context context, int addIndex) {
        // The file is addressed only by slot index, so each slot has at most one cached image.
        File cacheFile = new File(context.getCacheDir(), cacheFileName(addIndex));
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    private static String cacheFileName(int addIndex) {
        return "image_" + addIndex + ".jpg";
    }

    /**
     * The children exist only after inflation, so initialize, which looks them up, runs here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    public void initialize() {
        // Upload part names by slot: positions 0 to 2 match the cached image slots, because
        // postFeedback picks a name with the same index as the image path.
        imageNames = new ArrayList<String>();
        imageNames.add("image_0");
        imageNames.add("image_1");
        imageNames.add("image_2");
        imageNames.add("image");

        // Files cached by an earlier visit would otherwise be uploaded, since getCachedImagePaths
        // reads whatever exists on disk.
        deleteCachedImages(getContext());  // clean picture cache while start feedback page

        feedbackHelper = new FeedbackManager(getContext());
        String model = feedbackHelper.getModel();
        // For this one device model string, the spacer below the form gets a fixed height of 55
        // dip.
        if ("MX4".compareTo(model) == 0) {
            RelativeLayout empty_v = (RelativeLayout) findViewById(R.id.empty_view);
            RelativeLayout.LayoutParams llp = (LayoutParams) empty_v.getLayoutParams();
            llp.height = FeedbackManager.dipToPx(getContext(), 55);
            empty_v.setLayoutParams(llp);
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);
        bindViews(this);
    }

    private void bindViews(View view) {
        commitButton = view.findViewById(R.id.btn_commit);
        descriptionEdit = (EditText) view.findViewById(R.id.edit_des);

        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);

        final RelativeLayout empty_v = (RelativeLayout) view.findViewById(R.id.empty_view);
        contactEdit = (EditText) view.findViewById(R.id.edit_connect);
        contactEdit.setOnFocusChangeListener(focusListener);
        contactMethodSpinner = (Spinner) view.findViewById(R.id.spinner_connect_method);
        contactEdit.setOnTouchListener(touchListener);
        // Reset so the first spinner callback after this setup is ignored even if bindViews runs
        // again.
        skipNextSelection = true;

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.contact_methods, R.layout.contact_spinnerview);
        contactMethodSpinner.setAdapter(adapter);
        contactMethodSpinner.setOnItemSelectedListener(spinnerListener);

        commitButton.setOnClickListener(clickListener);

        addTextHint = (TextView) view.findViewById(R.id.add_text2);
        addView0 = (FeedbackAddView) view.findViewById(R.id.feed_add_0);
        // From here the three slots have ids 0, 1 and 2 instead of their layout ids, so later code
        // reaches them through these fields and getAddView, not findViewById.
        addView0.setId(0);
        addView1 = (FeedbackAddView) view.findViewById(R.id.feed_add_1);
        addView1.setId(1);
        addView2 = (FeedbackAddView) view.findViewById(R.id.feed_add_2);
        addView2.setId(2);

        addView0.setOnFeedbackOperListener(addViewListener);
        addView1.setOnFeedbackOperListener(addViewListener);
        addView2.setOnFeedbackOperListener(addViewListener);

        SavedContact savedContact = feedbackHelper.loadFeedbackState();
        contactEdit.setHint("");
        // With no saved state, no method index (-1) or empty saved text, the account email is only
        // a hint, so an empty field still counts as a contact for the email method in
        // isContactMissing. Otherwise the saved method and text are restored.
        if (null == savedContact || -1 == savedContact.methodIndex || "".equals(savedContact.contactText)) {
            String contactPre = feedbackHelper.getAccountEmail(getContext());
            if (!TextUtils.isEmpty(contactPre)) {
                contactEdit.setHint(contactPre);
            } else {
                contactEdit.setText("");
            }
        } else {
            contactMethodSpinner.setSelection(savedContact.methodIndex);
            contactEdit.setText(savedContact.contactText);
        }

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the spacer height is set once from the first
                // measured layout.
                LayoutListenerUtils.removeGlobalLayoutListener(view, this);
                // The spacer fills what is left of the screen below the form. For example, with a
                // 1920 px screen, a 1200 px form, 50 dip equal to 150 px and a 75 px status bar,
                // the height is 1920 - 1200 - 150 - 75 = 495 px.
                int h = ScreenUtils.getScreenHeight() - relativeLayout.getHeight();
                int emptyHeight = h - FeedbackManager.dipToPx(getContext(), 50) - getStatusBarHeight();
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        emptyHeight);

                llp.addRule(RelativeLayout.BELOW,
                        R.id.text_other_feedback);
                empty_v.setLayoutParams(llp);

            }

            private int getStatusBarHeight() {
                // The context is cast to Activity, so the layout must be inflated with an Activity
                // context.
                return DeviceUtils.getStatusBarHeight((Activity) getContext());
            }
        });

    }


    /**
     * Maps a slot index to its view. Any index outside 0 to 2 gives null, and callers either check
     * for it or loop only within range.
     */
    private FeedbackAddView getAddView(int addIndex) {
        switch (addIndex) {
            case 0:
                return addView0;
            case 1:
                return addView1;
            case 2:
                return addView2;
            default:
                return null;
        }
    }

    private void submit() {
        String description_content = descriptionEdit.getEditableText().toString();
        // The checks run in order: an empty description shows a dialog, a missing contact shows an
        // error, and only when both pass is anything sent.
        if (TextUtils.isEmpty(description_content)) {
            showEmptyContentDialog();
        } else if (isContactMissing()) {
            showContactError(R.string.feedback_no_contact);
        } else {
            sendFeedback();

        }
    }

    private boolean isContactMissing() {
        String strConnect = contactEdit.getEditableText().toString();
        boolean isContactMissing = false;
        // A non-empty field is always accepted. With an empty field and the email method selected,
        // the account email hint counts as the contact, so the contact is missing only when the
        // hint is empty too. For any other method, an empty field means missing.
        if (TextUtils.isEmpty(strConnect)) {
            String email = getContext().getString(R.string.feedback_contact_email);
            String item = contactMethodSpinner.getSelectedItem().toString();

            if (null != email
                    && email.equals(item)) {
                String hint_txt = contactEdit.getHint().toString();
                if (TextUtils.isEmpty(hint_txt)) {
                    isContactMissing = true;
                }
            } else {

                isContactMissing = true;
            }
        }
        return isContactMissing;
    }

    private void showEmptyContentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.feedback_title));
        builder.setMessage(getContext().getString(R.string.feedback_no_content));

        builder.setPositiveButton(getContext().getString(R.string.btn_ok), null);
        builder.show();
    }

    private void showContactError(int strId) {
        // Focusing the field and giving it the highlight background points the user to it; the
        // focus listener puts the default background back when focus leaves.
        contactEdit.requestFocus();
        int pL = contactEdit.getPaddingLeft();
        contactEdit.setBackgroundResource(R.drawable.feedback_contacttext_focus_bg);
        contactEdit.setPadding(pL, 0, 0, 0);

        Toast.makeText(getContext(), getContext().getString(strId), Toast.LENGTH_SHORT).show();
    }

    private void sendFeedback() {
        // Clears any earlier timeout before scheduling a new one, so only one timeout is pending
        // per submit.
        mResultHandler.removeMessages(0);
        // reports a failure if no result arrives in time
        mResultHandler.sendEmptyMessageDelayed(0, 39 * 1000);
        progressBar.setVisibility(View.VISIBLE);
        String description = descriptionEdit.getText().toString();
        // Uses the hint, which is the account email, unless the user typed something, matching
        // what isContactMissing accepted.
        String strConnect = contactEdit.getHint().toString();
        if (!TextUtils.isEmpty(contactEdit.getText().toString())) {
            strConnect = contactEdit.getText().toString();
        }
        int methodIndex = contactMethodSpinner.getSelectedItemPosition();
        // Stores the contact before uploading, so the next visit restores it through
        // loadFeedbackState whatever the result.
        feedbackHelper.saveFeedbackState(methodIndex, strConnect);

        ReportInfo info = feedbackHelper.getReportInfo();
        String content = description;
        if (null != info && !TextUtils.isEmpty(info.extraInfo)) {
            // Extra report info, when present, is appended to the description after a newline and
            // sent as one content field.
            content = description + "\n" + info.extraInfo;
        }

        String imType = contactMethodSpinner.getSelectedItem().toString();
        postFeedback(content, imType, strConnect,
                getCachedImagePaths(getContext()), feedbackType);

        if (null != commitButton) {
            // Blocks a second submit while the upload runs; onSubmitResult re-enables the button
            // on failure or a late reply.
            commitButton.setEnabled(false);
        }

    }

    public static String[] getCachedImagePaths(Context context) {
        // Slot positions are kept: entry i is null unless slot i has a non-empty cached file, so
        // indexes still match imageNames in postFeedback.
        String[] result = new String[3];
        for (int i = 0; i < 3; i++) {
            File file = new File(context.getCacheDir(), cacheFileName(i));
            if (file != null && file.exists() && file.length() > 0) {
                result[i] = file.getAbsolutePath();
            }
        }

        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives no data and is ignored; the request code is the slot index set
        // in onAddClicked.
        if (data != null && data.getData() != null) {
            loadImage(requestCode, data.getData());
        }
    }

    private void loadImage(int addIndex, Uri data) {
        ContentResolver resolver = getContext().getContentResolver();
        FileInputStream fis = null;
        try {
            // The slot index is range-checked before the image is saved. A failed save or an index
            // outside 0 to 2 gives the load-failure toast, and no thumbnail is set.
            if (addIndex >= 0 && addIndex < 3 && saveImage(resolver.openInputStream(data),
                    addIndex)) {
                File cache = new File(getContext().getCacheDir(), cacheFileName(addIndex));
                fis = new FileInputStream(cache);

            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.feedback_load_image_fail),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Decodes again from the saved JPEG, not the original, and targets 200 px for the
            // shorter side of the thumbnail.
            Bitmap bmp = decodeSampledBitmap(fis, 200);
            if (bmp != null) {
                FeedbackAddView addView = getAddView(addIndex);
                if (addView != null) {
                    // The source URI is kept with the image so saveState can store it and
                    // restoreState can reload the same picture.
                    addView.setImage(bmp, data.toString());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getContext().getString(R.string.feedback_load_image_fail),
                    Toast.LENGTH_SHORT).show();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean saveImage(InputStream is, int addIndex) {
        // Downscales so the shorter side is at most 600 px before caching, which bounds the size
        // of each uploaded image.
        Bitmap nBitmap = decodeSampledBitmap(is, 600);
        try {
            // The source stream is closed here because readStream does not close it.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (nBitmap == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            // An earlier image in the same slot is removed first, so the new JPEG replaces it.
            deleteCachedImage(getContext(), addIndex);
            File nFile = new File(getContext().getCacheDir(), cacheFileName(addIndex));
            nFile.createNewFile();
            fos = new FileOutputStream(nFile);
            nBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);//save nbitmap to file
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled in finally on both the success and the failure path, once
            // compress has written it.
            if (nBitmap != null && !nBitmap.isRecycled()) {
                nBitmap.recycle();//recycle nbitmap
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private Bitmap decodeSampledBitmap(InputStream is, int reqSize) {
        byte[] bytes = readStream(is);//read is to bytes
        if (bytes == null) {
            return null;
        }

        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. If the
            // bytes do not decode, the sizes are not positive, the loop is skipped, and the final
            // decode gives null.
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);


            int sampleSize = 1;
            // Raises the sample size by one and re-reads the bounds until the shorter side fits.
            // For a 1000x1500 image with reqSize 600, sample 1 gives 1000, which is over 600;
            // sample 2 gives 500, so the loop stops and 2 is used.
            while ((opts.outWidth < opts.outHeight ? opts.outWidth : opts.outHeight)
                    > reqSize) {
                opts.inSampleSize = sampleSize + 1;
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                sampleSize++;
            }
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Public entry to delete all three cached slot images.
     */
    public void clearCache() {
        deleteCachedImages(getContext());
    }


    private byte[] readStream(InputStream is) {//read step to bytes
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the whole stream in 1 KB chunks into memory, so the image is decoded from
            // bytes. An IOException gives null, which callers treat as a failed decode.
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onSubmitResult(String rst, int respTime) {
        // A reply after 40 s arrives once the 39 s timeout has already hidden the spinner and
        // shown the failure toast, so only the button is re-enabled and the reply is ignored.
        if (respTime > 40000) {
            if (null != commitButton) {
                commitButton.setEnabled(true);
            }
        } else {
            if (null != mResultHandler) {
                // The reply came in time, so the pending timeout is cancelled before it can report
                // a failure.
                mResultHandler.removeMessages(0);
            }
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject resultObj = new JSONObject(rst);
                // The server reply must be JSON with an integer "code". Only 0 counts as success,
                // and anything else, including unparsable text, is treated as failure.
                int code = resultObj.getInt("code");
                if (code == 0) {
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.feedback_success),
                            Toast.LENGTH_SHORT).show();
                    ((FeedBackActivity) getContext()).onFeedbackSent();
                    mActivity.finish();
                } else {
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.feedback_fail),
                            Toast.LENGTH_SHORT).show();
                    if (null != commitButton) {
                        commitButton.setEnabled(true);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(),
                        getContext().getString(R.string.feedback_fail),
                        Toast.LENGTH_SHORT).show();
                if (null != commitButton) {
                    commitButton.setEnabled(true);
                }
            }
        }
    }

    public void saveState(Bundle outState) {
        // Only filled slots are saved, each under "add_image" plus its index, as its source URI.
        for (int i = 0; i < 3; i++) {
            FeedbackAddView addView = getAddView(i);
            if (addView == null || addView.isEmpty()) {
                continue;
            }
            outState.putString("add_image" + i, addView.getImageUri());
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            for (int i = 0; i < 3; i++) {
                String data = savedInstanceState.getString("add_image" + i);
                // Each saved URI is reopened and goes through the full save and thumbnail path
                // again, so the cache files are rewritten as well.
                if (!TextUtils.isEmpty(data)) {
                    loadImage(i, Uri.parse(data));
                }
            }
        }
    }


    private void postFeedback(final String txtContent, final String imType, final String connect, final String[] imagePaths, final String type) {
        // Runs on a plain thread because the HTTP post blocks, and then hands the result back to
        // the UI thread.
        new Thread() {
            public void run() {
                long start = System.currentTimeMillis();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("app_id", feedbackHelper.getReportInfo().appId);
                params.put("chanel", feedbackHelper.getReportInfo().channel);
                params.put("type", type);
                params.put("model", feedbackHelper.getReportInfo().model);
                params.put("sysversion", feedbackHelper.getReportInfo().sysVersion);
                params.put("uuid", feedbackHelper.getReportInfo().uuid);
                params.put("version", feedbackHelper.getReportInfo().version);
                params.put("contact", connect);
                params.put("syslang", feedbackHelper.getReportInfo().sysLang);
                params.put("content", txtContent);
                params.put("im_type", imType);
                params.put("mcc", feedbackHelper.getReportInfo().mcc);
                // The android_id field carries the device id and the vga value together in one
                // string.
                params.put("android_id", feedbackHelper.getReportInfo().androidId + " vga:" + feedbackHelper.getReportInfo().vga);

                // Image i goes to files[i + 1], so files[0] is always empty and the array holds at
                // most three images.
                final UploadFile[] files = new UploadFile[4];
                int imageCount = 0;
                boolean hasImage = false;
                params.put("havelog", "no");

                if (imagePaths != null && imagePaths.length > 0) {
                    for (int i = 0; i < imagePaths.length; i++) {
                        String p = imagePaths[i];
                        if (!TextUtils.isEmpty(p)) {
                            UploadFile file = new UploadFile();
                            file.setFile(new File(p));
                            file.setName(imageNames.get(i));
                            if (file.getFile().exists() && file.getFile().length() > 0) {
                                // Only files that still exist and are non-empty are attached,
                                // while imageCount counts every non-empty path it is given.
                                files[i + 1] = file;
                            }
                            imageCount++;
                            hasImage = true;
                        }
                    }
                }

                if (hasImage) {
                    params.put("haveimage", "yes");
                    params.put("image_num", "" + imageCount);
                }

                final String rst = HttpUploader
                        .post("https://report.example/report", params, files);

                // Elapsed time in milliseconds, which onSubmitResult compares with 40000 to tell a
                // late reply from a timely one.
                final int respTime = (int) (System.currentTimeMillis() - start);
                ThreadUtils.runOnUiThread(0, new Runnable() {
                    @Override
                    public void run() {
                        onSubmitResult(rst, respTime);
                    }
                });

            }
        }.start();
    }


    /**
     * Contact choice kept between visits; a methodIndex of -1 or empty contactText makes bindViews
     * fall back to the account email hint.
     */
    public static class SavedContact {
        public int methodIndex;
        public String contactText;
    }
}
