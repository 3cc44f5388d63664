/*
 * Drives the ringtone editor, MainActivity, in Robolectric. Each test starts from home with one
 * saved tone, Ben. It opens the editor through the intent that home's new-tone button starts for a
 * result, then taps the editor's views. Helpers pick list rows, choose music on the music screen,
 * save under a name, and act as the speech engine by writing its output file and reporting it
 * done. Several asserts read static state that lives across screens: MainActivity.audioFilePath,
 * MusicFilesActivity.pos, FirstActivity.ringtones and CDialog.loading.
 */
package com.example.pc2.mynameringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    FirstActivity home;
    Intent editorIntent;
    ActivityController<MainActivity> controller;
    MainActivity editor;
    File music;

    @Before
    public void setUp() throws Exception
    {
        Host.setUp();
        Host.tones("Ben");
        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        musicDir.mkdirs();
        // The music folder gets a text file, an empty a.wav and song.mp3, which ffmpeg fills with
        // three seconds of a 220 Hz sine; the music screen's row count is checked against this
        // folder.
        new File(musicDir, "notes.txt").createNewFile();
        new File(musicDir, "a.wav").createNewFile();
        music = new File(musicDir, "song.mp3");
        Host.ffmpeg("-f", "lavfi", "-i", "sine=f=220:d=3", music.getPath());
        home = Host.home();
        home.ringtoneList.performClick();
        home.fabNew.performClick();
        // The intent is kept so that home can later be handed the editor's result for it.
        editorIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(MainActivity.class, editorIntent).setup();
        editor = controller.get();
    }

    /**
     * The tap goes to the R.id.rel view inside the row, not to the row view itself.
     */
    void pick(View list, int position)
    {
        Host.row(list, position).findViewById(R.id.rel).performClick();
    }

    /**
     * The prefix, suffix, count and voice choices all open in the same prefixRecyclerview, so this
     * reads whichever of those lists is showing.
     */
    boolean ticked(int position)
    {
        return Host.row(editor.prefixRecyclerview, position).findViewById(R.id.ticked).getVisibility() == View.VISIBLE;
    }

    /** The music screen as the editor opens it, with a tap on one of its rows. */
    MusicFilesActivity chooseMusic(int row)
    {
        editor.musicLay.performClick();
        MusicFilesActivity screen = Robolectric.buildActivity(MusicFilesActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        Host.row(screen.findViewById(R.id.musicList), row).findViewById(R.id.rel).performClick();
        // The editor is paused and resumed, as on return from the music screen; the asserts after
        // chooseMusic rely on this to see the new choice.
        controller.pause().resume();
        return screen;
    }

    List<String> spoken()
    {
        return shadowOf(editor.textToSpeech).getSpokenTextList();
    }

    @Test
    public void listsTickTheChoiceAndATapWritesItBack()
    {
        editor.mainPre.performClick();
        assertEquals(View.VISIBLE, editor.preReLay.getVisibility());
        // The prefix list has four rows and opens with row 2 ticked; tapping row 1 writes "Hello"
        // and closes the panel.
        assertEquals(4, editor.prefixRecyclerview.getAdapter().getCount());
        assertTrue(ticked(2));
        assertFalse(ticked(0));
        pick(editor.prefixRecyclerview, 1);
        assertEquals("Hello", editor.pre_text.getText().toString());
        assertEquals(View.GONE, editor.preReLay.getVisibility());

        editor.mainPost.performClick();
        pick(editor.prefixRecyclerview, 2);
        assertEquals("please pick up the phone", editor.post_text.getText().toString());

        editor.countLay.performClick();
        // The count list has three rows, and row 1 means two repeats, shown as "2" and kept in
        // repeat.
        assertEquals(3, editor.prefixRecyclerview.getAdapter().getCount());
        pick(editor.prefixRecyclerview, 1);
        assertEquals("2", editor.countRepeat.getText().toString());
        assertEquals(2, editor.repeat);
    }

    @Test
    public void voiceRowSetsAVoiceOfTheChosenLanguage()
    {
        home.languages.performClick();
        Host.row(home.recyclerView, 6).findViewById(R.id.rel).performClick();
        editor.mainVoice.performClick();
        assertTrue(ticked(0));
        pick(editor.prefixRecyclerview, 1);
        assertEquals("Male", editor.voice_text.getText().toString());
        // The language tapped on home decides which voice the engine is given for the Male row.
        assertEquals("it-it-x-kda#male_3-local", shadowOf(editor.textToSpeech).getCurrentVoice().getName());
    }

    @Test
    public void volumeBarSetsTheMusicVolume()
    {
        editor.volume.setProgress(5);
        assertEquals(5, editor.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicScreenListsTheMusicFolderAndItsChoiceShowsInTheEditor()
    {
        MusicFilesActivity screen = chooseMusic(2);
        // Three rows: None at row 0 and song.mp3 at row 2; tapping a row finishes the music
        // screen.
        assertEquals(3, ((android.widget.GridView) screen.findViewById(R.id.musicList)).getAdapter().getCount());
        assertTrue(screen.isFinishing());
        assertEquals(music.getAbsolutePath(), MainActivity.audioFilePath);
        assertEquals("song.mp3", editor.musicName.getText().toString());

        screen = chooseMusic(0);
        // Row 0 clears the stored path and resets pos to 0.
        assertNull(MainActivity.audioFilePath);
        assertEquals("None", editor.musicName.getText().toString());
        assertEquals(0, MusicFilesActivity.pos);
    }

    @Test
    public void previewSpeaksTheNameRepeatTimesWithoutTheNoneEntries()
    {
        editor.play.performClick();
        assertNotNull(editor.middle_text.getError());
        assertTrue(spoken().isEmpty());

        editor.middle_text.setText("Anna");
        editor.play.performClick();
        Host.idleFor(100);
        // With no changes the default prefix is spoken before the name, and "......" is appended.
        assertEquals(Arrays.asList("Hey Anna......"), spoken());

        editor.mainPre.performClick();
        pick(editor.prefixRecyclerview, 0);
        editor.countLay.performClick();
        // Prefix row 0 is the None entry, so no prefix is spoken, and count row 2 gives three
        // repeats: one run adds three "Anna......" items, which are spread over time and need the
        // 5000 ms idle to appear.
        pick(editor.prefixRecyclerview, 2);
        editor.play.performClick();
        Host.idleFor(5000);
        assertEquals(Arrays.asList("Hey Anna......", "Anna......", "Anna......", "Anna......"), spoken());
    }

    @Test
    public void previewWithMusicSpeaksAfterTheLeadIn()
    {
        chooseMusic(2);
        editor.middle_text.setText("Anna");
        editor.play.performClick();
        assertTrue(editor.playMusic.isPlaying());
        // With music chosen, the music starts at once and the speech comes only after about a
        // second.
        assertTrue(spoken().isEmpty());
        Host.idleFor(1100);
        assertEquals(Arrays.asList("Hey Anna......"), spoken());
    }

    /** Saves under the name typed in the editor, and returns the file the speech engine was asked to write. */
    File save(String name)
    {
        editor.middle_text.setText(name);
        editor.save.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okay).performClick();
        assertFalse(dialog.isShowing());
        // The okay button must close the name dialog before the engine is asked to write the file.
        return shadowOf(editor.textToSpeech).getLastSynthesizeToFile();
    }

    /** The engine writes one second of speech and reports it done. */
    void speak(File file) throws Exception
    {
        // A one-second 880 Hz WAV is written where the engine was told to write, and then its
        // listener is told the utterance is done.
        Host.ffmpeg("-f", "lavfi", "-i", "sine=f=880:d=1", "-f", "wav", file.getPath());
        shadowOf(editor.textToSpeech).getUtteranceProgressListener().onDone("utteranceId");
        Host.idle();
    }

    String header(File file) throws Exception
    {
        try (FileInputStream in = new FileInputStream(file))
        {
            // The first four bytes of a WAV file read "RIFF", so this tells whether the saved file
            // is still raw speech.
            return new String(in.readNBytes(4));
        }
    }

    @Test
    public void saveMixesTheSpeechOverTheMusicAndHomeListsTheToneFirst() throws Exception
    {
        chooseMusic(2);
        File tone = save("Anna");
        assertEquals(new File(Host.toneDir(), "Anna.mp3"), tone);
        assertTrue(CDialog.loading.isShowing());

        speak(tone);
        assertNull(CDialog.loading);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertFalse(header(tone).equals("RIFF"));
        // After mixing the file is no longer a WAV, and it lasts as long as the one-second speech,
        // not the three-second music.
        assertEquals(1.0, Host.seconds(tone), 0.15);

        shadowOf(home).receiveResult(editorIntent, Activity.RESULT_OK, null);
        // Handing RESULT_OK to home refreshes its list, with the new tone in row 0.
        assertEquals("Anna", ((TextView) Host.row(home.recyclerView, 0).findViewById(R.id.pretv)).getText().toString());
    }

    @Test
    public void saveRefusesEmptySpaceAndExistingNamesAndKeepsTheSpeechWithoutMusic() throws Exception
    {
        editor.save.performClick();
        assertNotNull(editor.middle_text.getError());

        editor.middle_text.setText("Anna");
        editor.save.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name dialog must refuse an empty name, a blank name and Ben, the name of a tone that
        // already exists.
        Host.refuses(dialog, "", " ", "Ben");
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(editor.textToSpeech).getLastSynthesizeToFile());

        File tone = save("Anna");
        speak(tone);
        // With no music chosen, the engine's WAV output is kept as it is.
        assertEquals("RIFF", header(tone));
        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("Anna", "Ben"), FirstActivity.ringtones);
    }

    @Test
    public void backClosesAnOpenListThenLeavesWithoutMusic()
    {
        chooseMusic(2);
        editor.mainPre.performClick();
        editor.back.performClick();
        // While a list is open, back only closes the list.
        assertEquals(View.GONE, editor.preReLay.getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Leaving the editor clears the music choice and resets the music screen's position.
        assertNull(MainActivity.audioFilePath);
        assertEquals(0, MusicFilesActivity.pos);
        assertTrue(shadowOf(editor.textToSpeech).isShutdown());
    }
}
