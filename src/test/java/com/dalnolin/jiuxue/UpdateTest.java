package com.dalnolin.jiuxue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalnolin.jiuxue.activity.AboutActivity;
import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.util.PrefUtils;
import com.dalnolin.jiuxue.view.MessageDialog;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/** The update check: offered on the home screen's launch and from 关于 - 检查更新. */
public class UpdateTest extends AppTest {

    /**
     * FileProvider keeps each authority's roots in a static cache; in this JVM every test has its own
     * data dir, so a root cached by an earlier test would not hold this test's cacheDir.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void ignoredUpdateIsNotOfferedAgain() {
        agreePrivacy();
        launch(MainActivity.class);
        MessageDialog offer = updateOffer();
        assertEquals("更新提醒", text(offer, R.id.tvDialogTitle));
        assertTrue(text(offer, R.id.tvMessage).startsWith("版本号：\n1.1\n"));
        assertEquals("忽略", offer.negativeButton.getText().toString());
        assertTrue(shadowOf(offer).isCancelable());

        offer.negativeButton.performClick();
        assertFalse(offer.isShowing());
        assertEquals("本次更新已忽略，如需更新请到\n设置-关于-检查更新", ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) PrefUtils.get(app(), "ignore_last_version", 0));

        assertNoOfferOnLaunch();
    }

    @Test
    public void acceptedUpdateIsDownloadedAndHandedToInstaller() throws Exception {
        agreePrivacy();
        MainActivity home = launch(MainActivity.class);
        int mark = server.requests().size();
        updateOffer().findViewById(R.id.btnSubmit).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(shadowOf(progress).isCancelable());

        Intent install = installer(home);
        assertTrue(since(mark).contains("GET /getApk/jiuxue-1.1.apk"));
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.dalnolin.jiuxue.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/jiuxue-1.1.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(app().getCacheDir(), "jiuxue-1.1.apk");
        assertArrayEquals(Files.readAllBytes(dataFile("jiuxue-1.1.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedUpdateCanOnlyBeTakenOrQuit() throws Exception {
        editVersions(line -> line.startsWith("1.1\t") ? line.replace("\t0\t2", "\t1\t2") : line, () -> {
            agreePrivacy();
            MainActivity home = launch(MainActivity.class);
            MessageDialog offer = updateOffer();
            assertFalse(shadowOf(offer).isCancelable());
            assertEquals("退出", offer.negativeButton.getText().toString());
            offer.negativeButton.performClick();
            assertTrue(home.isFinishing());
        });
    }

    @Test
    public void noUpdateOfferedWhenServerHasTheInstalledVersion() throws Exception {
        agreePrivacy();
        editVersions(line -> line.startsWith("1.1\t") ? "" : line, this::assertNoOfferOnLaunch);
    }

    @Test
    public void aboutChecksOnRequestAndUpdatesFromItsDialog() {
        AboutActivity about = launch(AboutActivity.class);
        assertEquals("v1.0", text(about, R.id.tvVersion));
        TextView button = about.findViewById(R.id.btnUpdate);
        assertEquals("检查更新", button.getText().toString());

        button.performClick();
        MessageDialog offer = updateOffer();
        assertEquals("最新版：1.1", text(about, R.id.tvUpdateVersion));
        assertEquals("点击更新", button.getText().toString());
        offer.findViewById(R.id.btnSubmit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(Intent.ACTION_VIEW, installer(about).getAction());

        // a second tap reopens the dialog from the first answer, without asking again
        int mark = server.requests().size();
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertEquals(mark, server.requests().size());
    }

    private void assertNoOfferOnLaunch() {
        int mark = server.requests().size();
        launch(MainActivity.class);
        waitUntil(() -> since(mark).contains("POST /cx/app_version"));
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("update offered", dialog instanceof MessageDialog && dialog.isShowing());
        }
    }

    private static MessageDialog updateOffer() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent installer(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private interface Body {
        void run() throws Exception;
    }

    /** Runs body with each line of the server's versions.tsv edited (an empty line drops it), then restores it. */
    private static void editVersions(UnaryOperator<String> edit, Body body) throws Exception {
        Path file = dataFile("versions.tsv");
        byte[] original = Files.readAllBytes(file);
        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            lines.replaceAll(edit);
            Files.write(file, lines, StandardCharsets.UTF_8);
            body.run();
        } finally {
            Files.write(file, original);
        }
    }
}
