/*
 * Drives the home screen under Robolectric the way a user would: the storage prompt, the saved
 * tones list, each action in a tone's row menu, the language list, sharing the app, the rating
 * dialog on exit, and the round trip to the tone editor. Host supplies the grants, tone files,
 * fake media and contacts providers, and row views. Its setUp resets the statics that
 * FirstActivity and MainActivity keep, so tests do not share state. Checks read the activity's
 * fields and statics, plus the shadows' records of started activities, permission requests,
 * dialogs and toasts.
 */
package com.example.pc2.mynameringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest
{
    @Before
    public void setUp()
    {
        Host.setUp();
    }

    /**
     * Writes the tone files, opens home with storage granted, and taps the tones entry so that the
     * list is shown.
     */
    FirstActivity openList(String... names) throws Exception
    {
        Host.tones(names);
        FirstActivity home = Host.home();
        home.ringtoneList.performClick();
        return home;
    }

    /** The row menu of a tone, as its "More" opens it. */
    Dialog menu(FirstActivity home, int position)
    {
        // The bound row's More button opens the menu on the real activity, and the shadow returns
        // that menu as the latest dialog.
        Host.row(home.recyclerView, position).findViewById(R.id.more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void asksForStorageUntilGrantedThenListsNewestFirst() throws Exception
    {
        Host.tones("Old", "Mid", "New");
        // Built directly rather than through Host.home, so storage is not granted; onCreate asks
        // for it with code 1 and lists nothing.
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(FirstActivity.ringtones.isEmpty());

        Host.mayAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A denial while a rationale may still be shown makes the screen ask for the same
        // permission again.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Host.tones gives Old, Mid and New rising modification times, so newest-first order
        // reverses them.
        assertEquals(Arrays.asList("New", "Mid", "Old"), FirstActivity.ringtones);
    }

    @Test
    public void storageRefusedForGoodIsNotAskedAgainAndTheListsStillOpen()
    {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // No rationale flag is set, so the denial reads as final and no second request appears.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());

        home.ringtoneList.performClick();
        assertEquals(View.VISIBLE, home.emptyTxt.getVisibility());
        home.onBackPressed();
        home.languages.performClick();
        // The language list has seven rows and opens even without storage.
        assertEquals(7, home.recyclerView.getAdapter().getCount());
    }

    @Test
    public void toneListShowsRowsOrEmptyTextAndOpensThePlayer() throws Exception
    {
        // With no files, the empty text shows instead of rows.
        FirstActivity empty = openList();
        assertEquals(View.VISIBLE, empty.emptyTxt.getVisibility());

        FirstActivity home = openList("Anna", "Ben");
        assertEquals(View.VISIBLE, home.recycleRel.getVisibility());
        assertEquals(View.GONE, home.emptyTxt.getVisibility());
        // Position 1 is Anna because Ben, written last, is the newest and takes position 0.
        View row = Host.row(home.recyclerView, 1);
        assertEquals("Anna", ((TextView) row.findViewById(R.id.pretv)).getText().toString());

        row.findViewById(R.id.rel).performClick();
        Intent player = shadowOf(home).peekNextStartedActivityForResult().intent;
        // peek leaves the record in place so the intent can be kept; getNext then takes the record
        // and gives request code 15.
        assertEquals(15, shadowOf(home).getNextStartedActivityForResult().requestCode);
        assertEquals(1, player.getIntExtra("position", -1));

        // Clearing the static list before the player's result arrives shows that the result
        // re-reads the list, which is now empty.
        FirstActivity.ringtones.clear();
        shadowOf(home).receiveResult(player, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, home.emptyTxt.getVisibility());
    }

    @Test
    public void deleteFromTheRowMenuRemovesFileMediaEntryAndRow() throws Exception
    {
        Host.Provider media = Host.Provider.media();
        FirstActivity home = openList("Anna", "Ben");
        // Row 0 is Ben, the newest tone.
        menu(home, 0).findViewById(R.id.deleteRingtone).performClick();
        Host.confirm();

        File ben = new File(Host.toneDir(), "Ben.mp3");
        assertFalse(ben.exists());
        assertEquals(Arrays.asList(ben.getAbsolutePath() + " audio/%"), media.deleted);
        assertEquals(Arrays.asList("Anna"), FirstActivity.ringtones);
        assertEquals("Ringtone deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRefusesEmptySpaceAndExistingNames() throws Exception
    {
        FirstActivity home = openList("Anna", "Ben");
        Dialog menu = menu(home, 0);
        assertEquals("Ben", ((TextView) menu.findViewById(R.id.ringtoneName)).getText().toString());
        menu.findViewById(R.id.renameRingtone).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editText);
        assertEquals("Ben", name.getText().toString());

        // An empty name, a blank name and an existing name are each refused, with the dialog kept
        // open.
        Host.refuses(rename, "", " ", "Anna");

        rename.findViewById(R.id.cancel).performClick();
        assertFalse(rename.isShowing());
        // Cancelling after the refused names leaves both names and their order unchanged.
        assertEquals(Arrays.asList("Ben", "Anna"), FirstActivity.ringtones);

        menu(home, 0).findViewById(R.id.renameRingtone).performClick();
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Carl");
        rename.findViewById(R.id.okay).performClick();
        assertFalse(rename.isShowing());
        assertTrue(new File(Host.toneDir(), "Carl.mp3").exists());
        assertFalse(new File(Host.toneDir(), "Ben.mp3").exists());
        // The renamed tone keeps its place at the top.
        assertEquals(Arrays.asList("Carl", "Anna"), FirstActivity.ringtones);
    }

    @Test
    public void setAsDefaultGoesThroughTheSettingsGrant() throws Exception
    {
        Host.Provider media = Host.Provider.media();
        FirstActivity home = openList("Anna");
        menu(home, 0).findViewById(R.id.setRingtone).performClick();
        Host.confirm();
        // Write-settings is refused at setUp, so confirming opens the system settings screen with
        // request code 3 instead of setting the tone.
        ShadowActivity.IntentForResult settings = Host.nextStarted(home);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(3, settings.requestCode);

        Host.writeSettings(true);
        // The grant is checked again on return: the settings screen comes back with
        // RESULT_CANCELED, and the tone is still set.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Host.idle();

        assertEquals(1, media.rows.size());
        assertEquals(new File(Host.toneDir(), "Anna.mp3").getAbsolutePath(), media.rows.get(0).getAsString("_data"));
        assertEquals(Boolean.TRUE, media.rows.get(0).getAsBoolean("is_ringtone"));
        // The provider numbers the first insert 1, so the system ringtone URI ends in
        // /audio/media/1.
        assertTrue(Settings.System.getString(home.getContentResolver(), Settings.System.RINGTONE).endsWith("/audio/media/1"));
        assertEquals("Anna is set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactRingtoneAsksForContactsThenPicksAndWritesTheContact() throws Exception
    {
        Host.Provider.media();
        Host.Provider contacts = Host.Provider.contacts("Zoe");
        FirstActivity home = openList("Anna");
        menu(home, 0).findViewById(R.id.contactRingtone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);

        Host.mayAskAgain(Manifest.permission.WRITE_CONTACTS);
        // Read is granted and write is denied, with a rationale still possible for write, so no
        // picker opens and the screen asks again with code 2.
        home.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Host.idle();
        assertNull(Host.nextStarted(home));
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);

        Host.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        home.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Host.idle();
        // With both permissions granted, the contact picker starts with code 1.
        ShadowActivity.IntentForResult pick = Host.nextStarted(home);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);

        // Contact id 7 matches the row that Host.Provider.contacts made, so the update by _id
        // lands on Zoe.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        ContentValues zoe = contacts.rows.get(0);
        assertTrue(zoe.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE).endsWith("/audio/media/1"));
        // The expected text keeps its leading space.
        assertEquals(" Anna is now the ringtone of Zoe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToneOpensAChooserWithTheMediaUri() throws Exception
    {
        Host.Provider.media();
        FirstActivity home = openList("Anna");
        menu(home, 0).findViewById(R.id.shareRingtone).performClick();
        // idle runs what the share action posted to the main looper before the chooser is read.
        Host.idle();

        // The started intent is a chooser, and the ACTION_SEND it wraps is its EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/audio/media/1"));
    }

    @Test
    public void languageRowsTickTheSavedChoiceAndATapSavesIt()
    {
        FirstActivity home = Host.home();
        home.languages.performClick();
        assertEquals(7, home.recyclerView.getAdapter().getCount());
        // With no saved language, row 0 carries the tick.
        assertEquals(View.VISIBLE, Host.row(home.recyclerView, 0).findViewById(R.id.ticked).getVisibility());
        assertEquals(View.GONE, Host.row(home.recyclerView, 6).findViewById(R.id.ticked).getVisibility());

        Host.row(home.recyclerView, 6).findViewById(R.id.rel).performClick();
        // Row 6 maps to Locale.ITALY, its index is saved as "lang", and the tick moves to that
        // row.
        assertEquals(Locale.ITALY, FirstActivity.lan);
        assertEquals(6, (int) new Preference(home).getInteger("lang"));
        assertEquals(View.VISIBLE, Host.row(home.recyclerView, 6).findViewById(R.id.ticked).getVisibility());
    }

    @Test
    public void shareAppSendsTheStoreLink()
    {
        FirstActivity home = Host.home();
        home.shareLyt.performClick();
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's SEND intent carries the store web link for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.mynamering", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheListAndEveryFourthExitAsksForARating()
    {
        FirstActivity home = Host.home();
        home.ringtoneList.performClick();
        home.back.performClick();
        assertEquals(View.GONE, home.recycleRel.getVisibility());
        home.languages.performClick();
        // System back with a list open closes the list instead of leaving the screen.
        home.onBackPressed();
        assertEquals(View.GONE, home.recycleRel.getVisibility());
        assertFalse(home.isFinishing());

        // Three fresh homes each exit without a dialog, so the first home's next exit is the
        // fourth and asks for a rating.
        for (int exit = 1; exit <= 3; exit++)
        {
            FirstActivity again = Host.home();
            again.onBackPressed();
            assertTrue(again.isFinishing());
        }
        home.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.cancel).performClick();
        assertFalse(rate.isShowing());
        assertTrue(home.isFinishing());
        // Cancel resets the exit counter to zero and still finishes the screen.
        assertEquals(0, (int) new Preference(home).getInteger("ratingCnt"));
    }

    @Test
    public void ratingOkayOpensTheWebPageWithoutAStoreAppAndIsNotRememberedOffline()
    {
        // Three exits are already counted, so this home's first back press is the fourth.
        new Preference(RuntimeEnvironment.getApplication()).setInteger("ratingCnt", 3);
        FirstActivity home = Host.home();
        home.onBackPressed();
        String web = "https://play.google.com/store/apps/details?id=com.example.mynamering";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Only a browser resolves the web link, and checkActivities(true) makes starting an
        // unresolved intent fail. So the market link cannot open, and the web page is tried
        // instead.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no active network, the rating is not remembered.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okay).performClick();

        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(new Preference(home).getBoolean("ratingGiven"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void ratingOkayOpensTheStorePageAndIsRememberedWithANetwork()
    {
        Preference preference = new Preference(RuntimeEnvironment.getApplication());
        preference.setInteger("ratingCnt", 3);
        FirstActivity home = Host.home();
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.okay).performClick();

        // Without activity checks the market link starts, and the default network lets ratingGiven
        // be saved.
        assertEquals(Uri.parse("market://details?id=com.example.mynamering"), shadowOf(home).getNextStartedActivity().getData());
        assertTrue(preference.getBoolean("ratingGiven"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void newToneOpensTheEditorAndItsResultRefreshesTheList() throws Exception
    {
        FirstActivity home = openList();
        home.fabNew.performClick();
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(12, editor.requestCode);

        // A name added to the static list before the result shows that the list is redrawn from
        // it: one row appears and the empty text is hidden.
        FirstActivity.ringtones.add(0, "Anna");
        shadowOf(home).receiveResult(editor.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, home.emptyTxt.getVisibility());
        assertEquals(1, home.recyclerView.getAdapter().getCount());
    }
}
