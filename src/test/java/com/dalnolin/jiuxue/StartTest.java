/*
 * Starts the app the way the launcher does. It checks that the Application is JXApplication with
 * CrashHandler installed as the default handler, resolves the manifest's launcher activity through
 * PackageManager and launches it. The splash ignores back and starts MainActivity after a delay
 * that the test moves the looper across. MainActivity then shows PrivacyDialog, and saveScreen()
 * draws the home screen and the dialog into a PNG. NATIVE graphics mode makes Robolectric render
 * real pixels, and the qualifiers fix a 360×640dp xhdpi screen.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.base.CrashHandler;
import com.dalnolin.jiuxue.view.PrivacyDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start as Android does it: the Application, then the manifest's launcher activity. Run alone
 * (README) it is the app's start command and leaves target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void launcherEntryShowsSplashThenHomeWithPrivacyDialog() throws Exception {
        assertTrue(app() instanceof JXApplication);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
        // The class comes from the resolved manifest entry rather than being named in the test.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = launch(type, main);

        // back is ignored on the splash
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // At 1400 ms nothing has started yet, but 100 ms later MainActivity has, so the splash
        // delay lies in (1400, 1500] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Robolectric only records the Intent, so the test launches MainActivity from it by hand.
        Activity home = launch(MainActivity.class, next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        saveScreen(home, dialog, new File("target/start-screen.png"));
    }

    private static void saveScreen(Activity activity, Dialog dialog, File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // At xhdpi the 360×640dp screen measures 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // The home screen is dimmed with one colour fill before the dialog is drawn over it.
        canvas.drawColor(0x99000000);
        View window = dialog.getWindow().getDecorView();
        // Centres the dialog: with a 720 px wide screen and a 600 px wide dialog window the shift
        // is (720 − 600) / 2 = 60 px.
        canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
        window.draw(canvas);
        // FileOutputStream creates no parent directories, so target/ is made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-transparent centre pixel shows that the image is not blank.
        assertTrue(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) != Color.TRANSPARENT);
    }
}
