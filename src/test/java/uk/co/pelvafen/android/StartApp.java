package uk.co.pelvafen.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app as Android does under Robolectric (P1Application, then the
 * launcher activity), answers the permission guide and the permission prompt as a user would, writes a
 * PNG of the screen shown (-Dp1.png, default target/start.png) and prints its visible texts.
 * With -Dp1.url, -Dp1.user and -Dp1.password it also signs in through the login form.
 */
@RunWith(AppProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity shown = Journeys.toLoginForm(host, System.getProperty("p1.url"));
        String user = System.getProperty("p1.user");
        if (user != null) shown = Journeys.signIn(host, user, System.getProperty("p1.password", ""));
        File png = new File(System.getProperty("p1.png", "target/start.png"));
        screenshot(shown, png);
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
        for (String text : host.visibleTexts()) System.out.println("  " + text);
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
