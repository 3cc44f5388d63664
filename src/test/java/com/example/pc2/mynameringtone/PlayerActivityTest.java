/*
 * Tests the tone player, PlayerActivity, in Robolectric. Each test taps a row of home's list of
 * two saved tones, Anna and Ben, and builds the player from the intent home starts for a result.
 * Row 0 opens Ben and row 1 opens Anna. The tests cover playback with its seek-bar loop on the
 * main looper, release when the screen goes, and deleting through the media provider. They also
 * cover sharing, setting the tone as the default ringtone behind the write-settings permission,
 * and giving it to a contact behind the contacts permissions. The asserts read the rows and
 * deletions held by Host.Provider.
 */
package com.example.pc2.mynameringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest
{
    FirstActivity home;
    ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() throws Exception
    {
        Host.setUp();
        Host.tones("Anna", "Ben");
    }

    /** The player of the tone in row position of home's list, as a tap on the row opens it. */
    PlayerActivity player(int position)
    {
        home = Host.home();
        home.ringtoneList.performClick();
        Host.row(home.recyclerView, position).findViewById(R.id.rel).performClick();
        controller = Robolectric.buildActivity(PlayerActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup();
        return controller.get();
    }

    int image(PlayerActivity player)
    {
        // The play/pause image is told apart by the drawable resource it was created from.
        return shadowOf(player.playPause.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesResumesSeeksAndReloadsAfterTheEnd()
    {
        PlayerActivity player = player(1);
        assertEquals("Anna", player.ring_name.getText().toString());
        player.playPause.performClick();
        assertTrue(player.player.isPlaying());
        assertEquals(R.drawable.player_st, image(player));
        // Anna lasts 10 s; after 3100 ms of main-looper time the elapsed label shows 00:03.
        assertEquals("00:10", player.endTime.getText().toString());

        Host.idleFor(3100);
        assertEquals("00:03", player.startTime.getText().toString());
        player.playPause.performClick();
        assertFalse(player.player.isPlaying());
        assertEquals(R.drawable.player_p, image(player));
        player.playPause.performClick();
        assertTrue(player.player.isPlaying());

        // Moving the seek bar as the user, to 8000 ms, seeks the player there.
        shadowOf(player.mediaSeekbar).getOnSeekBarChangeListener().onProgressChanged(player.mediaSeekbar, 8000, true);
        Host.idle();
        assertEquals(8000, player.player.getCurrentPosition());
        // 8000 + 2500 ms passes the 10 s end, so the player is released, the bar goes back to 0
        // and the play icon comes back; a new tap loads the tone again.
        Host.idleFor(2500);
        assertNull(player.player);
        assertEquals(0, player.mediaSeekbar.getProgress());
        assertEquals(R.drawable.player_p, image(player));

        player.playPause.performClick();
        assertTrue(player.player.isPlaying());
        player.back.performClick();
        assertNull(player.player);
        assertTrue(player.isFinishing());
    }

    @Test
    public void destroyingThePlayingScreenReleasesThePlayerAndStopsTheSeekBarLoop()
    {
        PlayerActivity player = player(1);
        player.playPause.performClick();
        MediaPlayer playing = player.player;
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        Host.idleFor(1000);
        // No task is left on the main looper a second after destroy, so the seek-bar update loop
        // has stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void deleteRemovesTheToneAndTellsHome()
    {
        Host.Provider media = Host.Provider.media();
        PlayerActivity player = player(0);
        player.delete.performClick();
        // Accepts the delete confirmation.
        Host.confirm();

        assertFalse(new File(Host.toneDir(), "Ben.mp3").exists());
        assertEquals(1, media.deleted.size());
        // The tone's file, its media row and its entry in the static list are all removed, and
        // home gets RESULT_OK.
        assertEquals(Arrays.asList("Anna"), FirstActivity.ringtones);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
    }

    @Test
    public void shareThenSetAsDefaultUpdatesTheSameMediaRow()
    {
        Host.Provider media = Host.Provider.media();
        PlayerActivity player = player(1);
        player.share.performClick();
        Host.idle();
        // Share opens a chooser whose wrapped send intent streams the tone's media row, media/1.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/audio/media/1"));

        player.set_ring.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setRingtone).performClick();
        Host.confirm();
        ShadowActivity.IntentForResult settings = Host.nextStarted(player);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        // The result code from the settings screen is not what counts: with write settings still
        // not allowed nothing changes, and no toast appears.
        shadowOf(player).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals(1, media.rows.size());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Once writing settings is allowed, the same CANCELED result sets the ringtone, reusing
        // the row that share made, so there is still one row.
        Host.writeSettings(true);
        shadowOf(player).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals(1, media.rows.size());
        assertEquals(Boolean.TRUE, media.rows.get(0).getAsBoolean("is_ringtone"));
        assertTrue(Settings.System.getString(player.getContentResolver(), Settings.System.RINGTONE).endsWith("/audio/media/1"));
        assertEquals("Anna is set as ringtone", ShadowToast.getTextOfLatestToast());

        player.playPause.performClick();
        player.onBackPressed();
        assertNull(player.player);
        assertTrue(player.isFinishing());
    }

    @Test
    public void contactRingtoneFromThePlayer()
    {
        Host.Provider.media();
        Host.Provider contacts = Host.Provider.contacts("Zoe");
        PlayerActivity player = player(1);
        player.set_ring.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.contactRingtone).performClick();
        assertFalse(choice.isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(player).getLastRequestedPermission();
        // Request code 2 with both permissions denied (-1) makes no new request.
        player.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{-1, -1});
        assertSame(asked, shadowOf(player).getLastRequestedPermission());

        Host.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Once both are granted (0), a contact picker starts with request code 1.
        player.onRequestPermissionsResult(2, shadowOf(player).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        Host.idle();
        ShadowActivity.IntentForResult pick = Host.nextStarted(player);
        assertEquals(1, pick.requestCode);
        shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        assertTrue(contacts.rows.get(0).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE).endsWith("/audio/media/1"));
        // The toast text begins with a space.
        assertEquals(" Anna is now the ringtone of Zoe", ShadowToast.getTextOfLatestToast());
    }
}
