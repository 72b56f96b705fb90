/*
 * Starts the activity the package's launcher intent names, runs the main looper past the welcome
 * intro, clicks continue and builds the activity that click started. It then takes the pager's
 * current WallpaperListFragment and polls the looper until the adapter has rows and every visible
 * thumbnail holds a drawable, for up to 30 s. collect gathers only views that are shown; show and
 * thumbnailsShown both work from that list. The run prints each row's left and right wallpaper ids
 * before the last capture.
 */
package com.telbenex.wallpaper.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.market.adapter.WallpaperListAdapter;
import com.telbenex.wallpaper.market.list.WallpaperListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (build/start.sh) runs this: the app from its launcher, as a new user
 * meets it. It prints the texts of each screen and saves each screen as target/start-*.png.
 * Not named *Test, so the normal suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is looked up rather than named, so the run follows whatever the
        // manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        show(start, "1-welcome");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the welcome page's intro
        show(start, "2-continue");

        // Robolectric records the intent this click starts instead of launching it;
        // getNextStartedActivity hands it back and the test builds that activity itself.
        start.findViewById(R.id.tv_continue_botton).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class, main).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Asks the pager's adapter for the fragment of the current page.
        WallpaperListFragment list = (WallpaperListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        WallpaperListAdapter adapter = (WallpaperListAdapter) list.getAdapter();
        // Waits (up to 30 s) for the stub's first page and the thumbnails of the rows on screen.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            // Moving the looper clock 100 ms runs posted and delayed deliveries; the sleep below
            // gives the background loads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // If 30 s pass without both, the loop just ends and the run captures whatever is
            // shown.
            if (adapter.getCount() > 0 && thumbnailsShown(list.getView())) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the thumbnails' fade-in
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            WallpaperListAdapter.WallpaperRow row = adapter.getItemAt(i);
            // A row holds two wallpapers; on a row with one left over the right one is null and
            // prints as nothing.
            ids.append(' ').append(row.leftWallpaper.aliasTitle).append(row.rightWallpaper == null ? "" : " " + row.rightWallpaper.aliasTitle);
        }
        System.out.println("wallpapers listed on the " + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + " tab:" + ids);
        show(activity, "3-main");
    }

    /** True when every thumbnail view on screen holds an image. */
    private static boolean thumbnailsShown(View root) {
        List<View> views = new ArrayList<View>();
        collect(root, views);
        int thumbs = 0;
        for (View v : views) {
            if (v.getId() == R.id.img_left || v.getId() == R.id.img_right) {
                // A single empty thumbnail is enough to keep waiting.
                if (((ImageView) v).getDrawable() == null) {
                    return false;
                }
                thumbs++;
            }
        }
        // With no thumbnail on screen yet, the answer is false, so an empty list keeps the wait
        // going.
        return thumbs > 0;
    }

    private static void collect(View view, List<View> out) {
        // A view that is not shown is skipped together with its children.
        if (!view.isShown()) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints the texts the screen shows and saves it as target/start-NAME.png. */
    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<View> views = new ArrayList<View>();
        collect(decor, views);
        System.out.println("== screen " + name + ": " + activity.getClass().getSimpleName());
        for (View v : views) {
            if (v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())
                    && v.getGlobalVisibleRect(new Rect())) { // on screen, not on a pager's side page
                System.out.println("   " + ((TextView) v).getText());
            }
        }
        // The bitmap takes the decor's laid-out size, so drawing the decor captures the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        File file = new File("target", "start-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }
}
