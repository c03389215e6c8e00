/*
 * Boots the host screen through HostBoot and walks the decor view tree depth-first to report every
 * visible tagged view. It then draws the same decor into an ARGB_8888 bitmap of the decor's own
 * size and saves that bitmap as a PNG.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.mobile.framework.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the host screen as the host boots it, lets the main looper run, prints the
 * float windows that show and writes a screenshot to target/start.png.
 * Run with: mvn -B test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        HostActivity activity = HostBoot.hostScreen().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Host screen: " + activity.getClass().getName());
        printFloatWindows(decor, "");

        // Bitmap.createBitmap rejects a zero width or height, so the decor must already be laid
        // out when hostScreen returns.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File out = new File("target/start.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Checks the parent before its children. A view is reported when its own tag is non-null and
     * it is VISIBLE; only its own visibility counts, so a tagged visible child of a hidden parent
     * is still reported.
     */
    private static void printFloatWindows(View view, String indent) {
        Object tag = view.getTag();
        if (tag != null && view.getVisibility() == View.VISIBLE) {
            System.out.println("Float window: " + tag + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printFloatWindows(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
