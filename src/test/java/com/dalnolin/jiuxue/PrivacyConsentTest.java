/*
 * Tests the PrivacyDialog that MainActivity shows while no consent is stored under privacy_key in
 * the sp_name preferences. Until the user agrees, the home list has no adapter. Agreeing stores
 * true and builds the list with one header, one footer and a SubjectItemAdapter; disagreeing shows
 * a toast and finishes the activity.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Context;
import android.widget.ListView;

import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.adapter.SubjectItemAdapter;
import com.dalnolin.jiuxue.view.PrivacyDialog;

import android.widget.HeaderViewListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The consent asked on a first launch of the home screen. */
public class PrivacyConsentTest extends AppTest {

    @Test
    public void agreeStoresConsentAndBuildsHomeList() {
        MainActivity home = launch(MainActivity.class);
        ListView list = home.findViewById(R.id.listview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        // No adapter yet: the list is built only after consent.
        assertNull(list.getAdapter());

        dialog.findViewById(R.id.btnAgree).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("privacy_key", false));
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        // A header and a footer make ListView wrap the adapter in a HeaderViewListAdapter, so the
        // SubjectItemAdapter is reached through getWrappedAdapter.
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof SubjectItemAdapter);

        // the stored consent is read on the next launch: no dialog, the list is built at once
        MainActivity again = launch(MainActivity.class);
        // There is still only one PrivacyDialog among all dialogs shown, so the second launch
        // opened none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivacyDialog).count());
        assertEquals(1, ((ListView) again.findViewById(R.id.listview)).getHeaderViewsCount());
    }

    @Test
    public void disagreeSaysGoodbyeAndCloses() {
        MainActivity home = launch(MainActivity.class);
        ListView list = home.findViewById(R.id.listview);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnDisagree).performClick();

        assertEquals("很遗憾，您这次放弃使用，期待下次相遇", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        // The default true would come back if nothing were stored, so false here shows that the
        // refusal was written as false.
        assertFalse(prefs().getBoolean("privacy_key", true));
        assertNull(list.getAdapter());
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("sp_name", Context.MODE_PRIVATE);
    }
}
