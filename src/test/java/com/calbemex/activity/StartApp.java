/*
 * Runs one start of the app from its launcher screen and reports what came of it instead of
 * checking much. A test server is started, a first push-service start is simulated, the
 * permissions are granted, and the screen the launcher opens is built and drawn to a PNG with
 * native graphics. The test then polls for up to 5 s until the push token reaches the server,
 * prints what arrived, and always stops the server.
 */
package com.calbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calbemex.model.firebase.FirebaseInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import hosts.AppServer;
import settings.SettingsStore;

/**
 * The start command (see README): runs the app from its launcher, SplashActivity, with the server
 * stand-in up, grants the permissions it asks for as a user would, follows start-up to the main
 * screen and draws that screen to target/main-screen.png. The new push token reaches the server
 * once the permissions are granted. Run it with
 * {@code mvn -B test -Dtest=StartApp}; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server keeps its files under target/start-server, and the finally block below stops
        // it even when a step fails.
        AppServer server = AppServer.start(new File("target/start-server"));
        try {
            // The push service's part: a first start brings a new token.
            Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
            // Granting before the launcher starts lets it go straight on to the main screen rather
            // than ask for permissions.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SettingsStore.REQUIRED_PERMISSIONS);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // A second of looper time lets the start-up work and the layout settle before the
            // screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View screen = main.getWindow().getDecorView();
            // Under NATIVE graphics mode draw renders real pixels, and the bitmap takes the
            // measured size of the decor view set by the w360dp-h640dp qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Main screen (" + main.getToolbar().getTitle() + "): " + png.getAbsolutePath());
            // Up to 50 rounds of 100 ms, about 5 s of real time, for the token request sent from a
            // worker thread.
            for (int i = 0; i < 50 && server.received("URL_REFRESH_TOKEN").isEmpty(); i++) {
                Thread.sleep(100);
            }
            System.out.println("Push token at the server: " + server.received("URL_REFRESH_TOKEN"));
        } finally {
            server.stop();
        }
    }
}
