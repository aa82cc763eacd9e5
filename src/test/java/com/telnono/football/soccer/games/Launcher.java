/*
 * Runs MainActivity end to end under Robolectric. Loopback.waitFor drives the main looper until
 * the game list has rows and every visible row has an icon. The class then prints the shown game
 * names and renders the whole window into a PNG.
 */
package com.telnono.football.soccer.games;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroro.top.basketball.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): opens MainActivity under Robolectric, its host here, waits for the game
 * list from the games API stand-in, prints the games the screen shows and writes the screen to
 * target/screen.png. Not named like a test, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * Running the class through JUnitCore lets the Robolectric runner set up the Android
     * environment that a plain main method lacks; each failure prints its trace, and any failure
     * makes the exit code 1.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment, its view and its rows appear at different moments after setup, so all
        // three are checked before the list is read.
        Loopback.waitFor(() -> activity.gamesTab1 != null && activity.gamesTab1.getView() != null
                && activity.gamesTab1.getListView().getChildCount() > 0);
        ListView list = activity.gamesTab1.getListView();
        Loopback.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only rows the ListView has laid out are children, so rows off screen are neither
                // waited for nor printed.
                if (((ImageView) list.getChildAt(i).findViewById(R.id.gameIcon)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Game: " + ((TextView) list.getChildAt(i).findViewById(R.id.gameName)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size; with w360dp-h640dp at xhdpi, where one dp is two
        // pixels, that is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
