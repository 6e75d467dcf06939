/*
 * Checks that PrivacyActivity loads its policy page with JavaScript off and shows a plain Dialog
 * until the WebViewClient reports that the page has finished.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.dalnolin.jiuxue.activity.PrivacyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The privacy policy page: loaded in a WebView behind the loading dialog. */
public class PrivacyPageTest extends AppTest {

    @Test
    public void loadsThePolicyAndShowsLoadingUntilThePageHasFinished() {
        PrivacyActivity page = launch(PrivacyActivity.class);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("http://api.learning-app.example/privacy.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getJavaScriptEnabled());

        Dialog loading = ShadowDialog.getLatestDialog();
        // The exact class is compared, so a Dialog subclass such as ProgressDialog would fail this
        // check.
        assertEquals(Dialog.class, loading.getClass());
        assertTrue(loading.isShowing());

        // Robolectric loads no pages, so the test calls the activity's
        // WebViewClient.onPageFinished itself, which must then dismiss the loading dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(loading.isShowing());
    }
}
