/*
 * Robolectric test of FeedBackActivity's submit path against the stub. A commit without a
 * description only raises a dialog and leaves the button enabled. With a description and three
 * images picked through ACTION_GET_CONTENT, the activity posts one report to /report, toasts
 * success and finishes. The test then reads back the recorded form fields and uploaded files.
 */
package com.telbenex.wallpaper.market;

import static com.telbenex.wallpaper.data.base.StubCalls.recorded;
import static com.telbenex.wallpaper.data.base.StubCalls.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telbenex.wallpaper.market.feedback.FeedbackAddView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void sendsDescriptionContactAndThreeImagesButNothingWithoutDescription() throws Exception {
        // Reset first, so the /report calls read at the end come from this test.
        stub("/_stub/reset");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText description = activity.findViewById(R.id.edit_des);
        EditText contact = activity.findViewById(R.id.edit_connect);
        contact.setText("me@mail.example");

        // No description: a dialog, and the button stays enabled because nothing was sent.
        activity.findViewById(R.id.btn_commit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.feedback_no_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_commit).isEnabled());
        dialog.dismiss();

        // Attach three images, each through the picker that the next slot on screen opens.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Slots fill in order and each filled slot reveals the next, so the three ids are visited
        // in that order.
        for (int id : new int[] {R.id.feed_add_0, R.id.feed_add_1, R.id.feed_add_2}) {
            shadowOf(Looper.getMainLooper()).idle(); // lays out the slot that the last image showed
            FeedbackAddView slot = activity.findViewById(id);
            assertTrue("slot on screen", slot.addImageView.getGlobalVisibleRect(new Rect()));
            slot.addImageView.performClick();
            // The picker is started for a result; receiveResult hands back the file's URI as the
            // picker's answer, which fills the slot.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            assertTrue(!slot.isEmpty());
        }

        description.setText("The list does not scroll");
        activity.findViewById(R.id.btn_commit).performClick();
        // The upload completes off the main thread, so the loop idles the looper and sleeps 20 ms
        // until the activity finishes, giving up after 30 s; the next assertion then reports the
        // timeout.
        for (long end = System.currentTimeMillis() + 30000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());

        // The one recorded report splits into its form fields and its uploaded files.
        JSONArray reports = recorded("/report", 1);
        assertEquals(1, reports.length());
        JSONObject report = reports.getJSONObject(0);
        JSONObject form = report.getJSONObject("form");
        assertEquals("The list does not scroll", form.getString("content"));
        assertEquals("me@mail.example", form.getString("contact"));
        assertEquals(activity.getString(R.string.feedback_contact_email), form.getString("im_type"));
        assertEquals(Build.VERSION.RELEASE, form.getString("sysversion"));
        assertEquals("1", form.getString("version"));
        assertEquals("en_US", form.getString("syslang"));
        assertEquals("wallpaperedfault ", form.getString("chanel")); // no "cn" asset: the default channel
        assertEquals("3", form.getString("image_num"));
        JSONArray files = report.getJSONArray("files");
        assertEquals(3, files.length());
        // Files are named image_<index>; only the first is checked for name and a nonzero size.
        assertEquals("image_0", files.getJSONObject(0).getString("name"));
        assertTrue(files.getJSONObject(0).getLong("size") > 0);
    }
}
