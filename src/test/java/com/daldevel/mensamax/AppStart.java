/*
 * Starts the StandIn server and then the app through its launcher intent. It prints the window
 * title and every visible text of the first screen to standard output, and saves a PNG image of
 * that screen.
 */
package com.daldevel.mensamax;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command of the README (not part of the test run): the stand-in comes up, the launcher
 * starts ActivityStartUp, and the first screen is printed and written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        App.standIn();
        Activity activity = App.starte();
        System.out.println("Title: " + activity.getTitle());
        drucke(activity.getWindow().getDecorView());

        View wurzel = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view. The NATIVE graphics mode on the class
        // lets draw fill it with real pixels.
        Bitmap bild = Bitmap.createBitmap(wurzel.getWidth(), wurzel.getHeight(), Bitmap.Config.ARGB_8888);
        wurzel.draw(new Canvas(bild));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream fails.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bild.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }

    private static void drucke(View view) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text field prints its hint in brackets, for example "EditText: [hint
            // text]".
            System.out.println(view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drucke(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
