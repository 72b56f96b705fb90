package com.telbenex.wallpaper.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telbenex.wallpaper.data.base.StubCalls;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: uploading a wallpaper from the upload screen, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class UploadWallpaperActivityTest {

    private UploadWallpaperActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps "add tag", types the tag in the dialog and confirms it. */
    private void addTag(View addTagButton, String tag) throws Exception {
        addTagButton.performClick();
        // A Timer thread shows the keyboard 200 ms later, while the main looper stands still: the dialog's field
        // holds the focus from the start, so that thread has no focus to move (which would throw off the UI thread).
        Thread.sleep(300);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.upload_add_tag_edittext);
        assertTrue(field.isFocused());
        field.setText(tag);
        dialog.findViewById(R.id.upload_add_tag_ok).performClick();
    }

    @Test
    public void tagsMeasuredWithoutAWidthLimitAreLaidOut() {
        activity = Robolectric.buildActivity(UploadWallpaperActivity.class).setup().get();
        ViewGroup tagsView = activity.findViewById(R.id.view_wordwrap);
        int unlimited = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tagsView.measure(unlimited, unlimited); // as a parent that leaves the width open measures it
        tagsView.layout(0, 0, tagsView.getMeasuredWidth(), tagsView.getMeasuredHeight());

        View addTagRow = tagsView.getChildAt(0);
        assertEquals(addTagRow.getMeasuredWidth(), addTagRow.getWidth());
    }

    @Test
    public void uploadSendsImageTitleAuthorAndTheTagsLeftButNothingWithoutTitle() throws Exception {
        StubCalls.init();
        StubCalls.deviceId();
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
        activity = Robolectric.buildActivity(UploadWallpaperActivity.class).setup().get();

        // Pick an image: the picker's answer comes back as the ACTION_GET_CONTENT result.
        activity.findViewById(R.id.upload_add_image_layout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(View.GONE, activity.findViewById(R.id.upload_pic_add).getVisibility());

        type(R.id.upload_name, "Ann Author");
        ViewGroup tagsView = activity.findViewById(R.id.view_wordwrap);
        View addTagButton = ((ViewGroup) tagsView.getChildAt(0)).getChildAt(0);
        addTag(addTagButton, "sea");
        addTag(addTagButton, "sky");
        assertNull(uncaught.get());
        // Remove "sea": its chip is the second one (new chips go first); its close icon is the chip's second child.
        ((ViewGroup) ((ViewGroup) tagsView.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();

        // Without a title the commit is refused.
        activity.findViewById(R.id.commit).performClick();
        assertEquals(activity.getString(R.string.upload_incomplete), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.upload_success_layout).getVisibility());

        type(R.id.upload_title, "Blue Hour");
        activity.findViewById(R.id.commit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upload_success_layout).getVisibility());

        JSONArray uploads = StubCalls.recorded("/v2/wp/upload", 1);
        assertEquals("only the complete commit was sent", 1, uploads.length());
        JSONObject upload = uploads.getJSONObject(0);
        JSONObject form = upload.getJSONObject("form");
        assertEquals("Ann Author", form.getString("author"));
        assertEquals("Blue Hour", form.getString("title"));
        assertEquals("sky", form.getString("tags"));
        JSONObject file = upload.getJSONArray("files").getJSONObject(0);
        assertEquals("wp_img", file.getString("name"));
        assertEquals(image.length(), file.getLong("size"));
    }
}
