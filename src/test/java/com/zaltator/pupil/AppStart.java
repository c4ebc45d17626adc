/*
 * start() resolves the launcher activity from the manifest, builds it through Robolectric with the
 * launch intent, and pumps the main looper in rounds so timers and server answers land. It then
 * clears view animations and draws the decor view into a bitmap. It prints the activity, any
 * intent it started and the visible text tree, then writes the bitmap as a PNG. Nothing is
 * asserted beyond a launcher activity existing.
 */
package com.zaltator.pupil;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltator.pupil.testing.Await;
import com.zaltator.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app the way its host does (README: the start command): the stand-in server comes up,
 * the manifest's MAIN/LAUNCHER activity starts, the main looper runs until the first screen settles,
 * then what the screen shows is printed and drawn to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone-sized screen
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // The ternary turns an empty list into a readable assertion failure, rather than an
        // IndexOutOfBoundsException from get(0).
        assertNotNull("no launcher activity in the manifest", found.isEmpty() ? null : found.get(0));
        String name = found.get(0).activityInfo.name;
        // Names the component explicitly, as a resolved launch does.
        launch.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        // the first screen settles: its timers run and the stand-in's answers arrive
        for (int i = 0; i < 10; i++) {
            Await.idleFor(500);
            // The real 100 ms sleep gives threads outside the looper time to post their results
            // before the next idle round.
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        endAnimations(root);
        // createBitmap rejects a zero width or height, so a view that has not been laid out still
        // yields a 1×1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Peeking only reports the started intent; it does not consume it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("=== screen: " + activity.getClass().getName()
                + (next != null && next.getComponent() != null ? " (starting " + next.getComponent().getClassName() + ")" : ""));
        print(root);
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== picture: " + png.getAbsolutePath());
    }

    /** View animations move on only as frames are drawn: the picture shows where they end. */
    private static void endAnimations(View view) {
        // clearAnimation ends a running view animation, so the view is drawn in its resting state.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped together with all their children, matching what the
        // picture shows.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Any clickable TextView is labelled a button, so a clickable label prints as
                // "[button]".
                System.out.println((view instanceof Button || view.isClickable() ? "[button] " : "[text] ") + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
