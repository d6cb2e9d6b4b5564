/*
 * RunApp drives the app from the manifest's launcher activity through each screen it opens, under
 * Robolectric with Backend serving stubs/backend/data. For each screen it advances real time and
 * the main looper until that activity starts another or about 10 s pass. It then prints the
 * screen's visible texts and saves a PNG of it to target/. When a screen starts nothing, the loop
 * ends and the published server list is printed.
 */
package com.fenletec.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import com.fenletec.vpn.Extra.DataModel;
import com.fenletec.vpn.Extra.ServerModel;
import com.fenletec.vpn.Extra.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as its host does, under Robolectric, from the manifest's launcher
 * activity, with the backend stand-in serving stubs/backend/data. It runs the clock, opens the
 * activity each started intent names, and prints what each screen shows with a screenshot of it in
 * target/. Not a test: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        // Must run before the first activity, which fetches its data from Backend as soon as it
        // starts.
        Backend.serve(new File("stubs/backend/data"));
        // The first intent is the one the platform would use to launch the package.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenletec.vpn");
        while (next != null) {
            // Each intent names its activity class, which is loaded by name and built with that
            // intent so its extras reach it.
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = null;
            // Up to 200 rounds of 50 ms; next stays null if the screen opens nothing, and that
            // ends the outer loop.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(activity).getNextStartedActivity();
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts(screen));
            // Draws the whole decor view into a bitmap at its laid-out size, named after the
            // activity.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        for (DataModel country : Utils._utilsDataModels) {
            for (ServerModel server : country.getArrayList()) {
                System.out.println("server list: " + country.getCountryName() + ", " + server.getCityName() + " at " + server.getServerIP());
            }
        }
    }

    static String texts(View view) {
        // Depth-first through view groups, keeping only TextViews that are shown, so hidden or
        // collapsed text is left out.
        if (view instanceof TextView && view.isShown()) return " [" + ((TextView) view).getText() + "]";
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
