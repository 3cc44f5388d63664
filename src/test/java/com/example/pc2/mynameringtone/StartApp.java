package com.example.pc2.mynameringtone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in Robolectric (README's start command; surefire's default names skip it): the
 * user grants storage, SplashScreen shows for its 800 ms and opens FirstActivity, whose screen is
 * drawn to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // Storage is granted up front, as the user would on the first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Host.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
        // The app grid's fetch runs in the background: give it a moment to answer.
        for (int i = 0; i < 20 && home.adsView.getAdapter().getCount() == 0; i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = home.getWindow().getDecorView();
        // NATIVE graphics mode makes this draw real pixels. The bitmap takes the decor view's
        // measured size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png"))
        {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + home.getClass().getSimpleName() + " (home), saved tones: " + FirstActivity.ringtones.size() + ", apps in the grid: " + home.adsView.getAdapter().getCount() + ", screen: target/home.png");
    }
}
