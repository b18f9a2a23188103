/*
 * Starts the stub store server and runs MainActivity under Robolectric with native graphics,
 * rather than checking anything. Once the looper and requests have settled, it prints the visible
 * text of each list row and draws the window into target/screenshots/main.png.
 */
package com.velrilix.bstore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import store.StoreServer;

// The start command (mvn -B test -Dtest=StartApp): prints the list's rows, writes target/screenshots/main.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public final class StartApp {

    @Test
    public final void start() throws Exception {
        // Started first, so it is listening before the activity is built.
        StoreServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        TestSupport.settle();
        // Only attached children are walked, which means the rows laid out on the configured
        // screen, numbered from 1.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            System.out.println("row " + (i + 1) + ":" + row);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view after layout; native graphics mode makes draw
        // produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target/screenshots").mkdirs();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screenshots/main.png"));
    }

    /**
     * Depth-first walk that appends each shown, non-empty TextView. The first text is prefixed
     * with a space and later ones with " | ", giving for example " A | B".
     */
    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            row.append(row.length() == 0 ? " " : " | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), row);
        }
    }
}
