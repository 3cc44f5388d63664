/*
 * Builds a spoken phrase from a chosen prefix, a typed name and a chosen postfix, and plays it
 * through TextToSpeech either alone or over a music file whose path arrives in the static
 * audioFilePath. Playback repeats the phrase `repeat` times: a short silence MP3 is copied to
 * external storage in onCreate, and its completion callback and the utterance onDone callback hand
 * control back and forth until `count` reaches `repeat`. Saving synthesizes the same phrase, with
 * repeats embedded as SSML breaks, to an .mp3 and then passes that file to
 * AsyncTaskClass.generateRingtone. A single RecyclerView overlay serves the prefix, postfix, voice
 * and repeat-count lists, selected by listType. Static fields shared with other screens
 * (audioFilePath, musicFileName, FirstActivity.lan, FirstActivity.ringtones,
 * MusicFilesActivity.pos) carry choices between activities.
 */
package com.example.pc2.mynameringtone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Points at the running instance; assigned in onCreate once the views are bound, so other
     * classes can reach this activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static MainActivity mainActivity;
    /**
     * Absolute path of the background music; null means speech-only playback and speech-only
     * saving. It is reset to null in onCreate and whenever the screen is left through back.
     */
    public static String audioFilePath;
    /**
     * Label shown in musicName; starts as R.string.none and is re-read in onResume so a choice
     * made on another screen appears on return.
     */
    public static String musicFileName;
    /**
     * Absolute path of the .mp3 being synthesized by save; read when synthesis finishes and handed
     * to AsyncTaskClass.
     */
    String midPath;
    Button play, save;
    TextToSpeech textToSpeech;
    TextView pre_text, post_text, voice_text, headingMain, musicName;
    RelativeLayout mainPre, mainPost, preReLay, mainVoice, back, musicLay;
    RecyclerView prefixRecyclerview;
    RelativeLayout countLay;
    TextView countRepeat;
    EditText middle_text;
    SeekBar volume;
    PrefixPostAdapter prefixPostAdapter;
    /**
     * Loaded from resources in onCreate. The first prefix and postfix entries are treated as
     * "leave this part out" when the phrase is built, and row p of numbers sets repeat to p + 1.
     */
    private String[] prefix, postfix, voice, numbers;
    /**
     * Selects which array the shared adapter shows: 1 prefix, 2 postfix, 3 voice, 4 (or any other
     * value) repeat count; -1 until a list is first opened.
     */
    int listType = -1;
    boolean isSaved = false;
    /**
     * Result of the duplicate-name scan in the save dialog; true only when a typed name equals an
     * existing entry of FirstActivity.ringtones.
     */
    boolean sameName = false;
    /**
     * How many times the phrase is spoken during playback and embedded when saving; 1 until a row
     * of the count list is tapped.
     */
    int repeat = 1;
    /**
     * Utterances finished in the current playback run; compared with repeat in onDone and reset to
     * 0 on every play press and whenever a list or the music screen is opened.
     */
    int count=0;
    /**
     * After onCreate this is the "/.Extra" directory holding silence0.mp3 and silence1.mp3; play
     * builds clip paths from it and save passes it to AsyncTaskClass.
     */
    File silence;
    /**
     * Plays the chosen music file; recreated on each play press and released on the next press or
     * in onDestroy.
     */
    MediaPlayer playMusic;
    /**
     * Plays a silence clip whose completion triggers the next spoken repeat; silence0 is used with
     * music, silence1 without.
     */
    MediaPlayer mediaPlayerSilence;
    AdView adView;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the soft keyboard closed on launch so the name field doesn't open it straight
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Banner ad using the placement id from the main_bn string; it is destroyed in onDestroy.
        adView = new AdView(this, getResources().getString(R.string.main_bn), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.addView(adView);
        adView.loadAd();
        /*Initialization Start*/
        findViews();
        mainActivity = this;
        /*Declaration Start*/
        prefix = getResources().getStringArray(R.array.prefix);
        postfix = getResources().getStringArray(R.array.postfix);
        voice = getResources().getStringArray(R.array.voice);
        numbers = getResources().getStringArray(R.array.numbersofrepetition);
        /*hiding unsupported voice features...*/
        mainVoice.setVisibility(View.GONE);
        // Starts every fresh screen with no music chosen, so the first play is speech only.
        musicFileName = getString(R.string.none);
        audioFilePath=null;
        musicName.setText(musicFileName);
        // Default selections: the third prefix entry, and the first postfix entry, which drops the
        // postfix from the phrase.
        pre_text.setText(prefix[2]);
        post_text.setText(postfix[0]);
        voice_text.setText(voice[0]);
        countRepeat.setText(numbers[0]);
        middle_text.setMaxLines(1);
        /*Supported*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainVoice.setVisibility(View.VISIBLE);
        } else
            mainVoice.setVisibility(View.GONE);

        // The engine initializes asynchronously; the language from FirstActivity.lan is applied
        // only when onInit reports anything other than ERROR.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(FirstActivity.lan);
                }
            }
        });
        /*Silence Song Copied On Directory*/
        int[] audioFiles = {R.raw.silence, R.raw.silence1};
        for (int i = 0; i < audioFiles.length; i++) {
            try {
                String dirName = Environment.getExternalStorageDirectory() + "/.Extra";
                silence = new File(dirName);
                if (silence.mkdirs() || silence.isDirectory()) {
                    String fileName = "silence" + i + ".mp3";
                    CopyRAWtoSDCard(audioFiles[i], dirName + File.separator + fileName);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /*Volume Seekbar*/
        try {
            // The seek bar spans 0 to the music stream's maximum and starts at its current level;
            // each move writes the level straight to STREAM_MUSIC, and flag 0 shows no system
            // volume UI.
            final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefixRecyclerview.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        prefixRecyclerview.setLayoutManager(mLayoutManager);
        // The single adapter serves all four lists; its content follows listType, so callers must
        // set listType before notifyDataSetChanged.
        prefixRecyclerview.setAdapter(prefixPostAdapter);

    }

    /**
     * Binds every view, creates the single adapter that onCreate later attaches, and sends all
     * eight clickable views to onClick.
     */
    private void findViews() {
        play = findViewById(R.id.play);
        save = findViewById(R.id.save);
        pre_text = findViewById(R.id.prefixText);
        post_text = findViewById(R.id.postfixText);
        voice_text = findViewById(R.id.voiceText);
        mainPre = findViewById(R.id.mainPrefix);
        mainPost = findViewById(R.id.mainPostfix);
        headingMain = findViewById(R.id.headingMain);
        middle_text = findViewById(R.id.edit_middle);
        volume = findViewById(R.id.volumeSB);
        prefixRecyclerview = findViewById(R.id.prefixRecyclerview);
        preReLay = findViewById(R.id.preReLay);
        mainVoice = findViewById(R.id.mainVoice);
        back = findViewById(R.id.back);
        musicLay = findViewById(R.id.musicLay);
        musicName = findViewById(R.id.musicName);
        countLay = findViewById(R.id.mainCountRel);
        countRepeat = findViewById(R.id.countrepeat);
        prefixPostAdapter = new PrefixPostAdapter();
        play.setOnClickListener(this);
        save.setOnClickListener(this);
        mainPre.setOnClickListener(this);
        mainPost.setOnClickListener(this);
        mainVoice.setOnClickListener(this);
        back.setOnClickListener(this);
        musicLay.setOnClickListener(this);
        countLay.setOnClickListener(this);
    }

    /**
     * The whole method is marked LOLLIPOP-only for synthesizeToFile(CharSequence, Bundle, File,
     * String), which save uses.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                // Play: restarts from zero utterances and releases the previous players, because
                // both players are rebuilt below on every press.
                count=0;
                if (playMusic != null) {
                    playMusic.stop();
                    playMusic.release();

                }
                if (mediaPlayerSilence != null) {
                    mediaPlayerSilence.stop();
                    mediaPlayerSilence.release();
                }
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                // A name that is empty or only whitespace doesn't play; an error is shown on the
                // field.
                if (!middle_text.getText().toString().trim().equals("")) {
                    // Joins prefix, name and postfix with spaces; the checks below drop a part
                    // when its field holds the first array entry. With prefix P, name N and a
                    // first-entry postfix the phrase becomes "P N"; with both parts at their first
                    // entry it is just "N".
                    String toSpeak = pre_text.getText() + " " + middle_text.getText().toString() + " " + post_text.getText();
                    if (pre_text.getText() == prefix[0] && post_text.getText() != postfix[0])
                        toSpeak = middle_text.getText().toString() + " " + post_text.getText();
                    if (post_text.getText() == postfix[0] && pre_text.getText() != prefix[0])
                        toSpeak = pre_text.getText() + " " + middle_text.getText().toString();
                    if (pre_text.getText() == prefix[0] && post_text.getText() == postfix[0])
                        toSpeak = middle_text.getText().toString();
                    Log.d("TTStoSpeak", " " + toSpeak);
                    // An utterance id must be supplied so the UtteranceProgressListener below
                    // receives onDone for each spoken phrase.
                    final HashMap<String, String> map = new HashMap<>();
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
                    final String finalToSpeak = toSpeak;
                    mediaPlayerSilence = new MediaPlayer();
                    playMusic = new MediaPlayer();
                    // With music, the music and silence0 start together; the phrase is first
                    // spoken only when silence0 finishes, giving a lead-in before the name.
                    if (audioFilePath != null) {
                        try {
                            mediaPlayerSilence.setDataSource(silence.getAbsolutePath() + File.separator + "silence0.mp3");
                            playMusic.setDataSource(audioFilePath);
                            playMusic.prepare();
                            playMusic.start();
                            mediaPlayerSilence.prepare();
                            mediaPlayerSilence.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPlayerSilence.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Speaks the phrase; the first completion of silence0 also marks
                                // the first utterance, taking count from 0 to 1.
                                textToSpeech.speak(finalToSpeak + "......", TextToSpeech.QUEUE_FLUSH, map);
                                if (count == 0)
                                    count = 1;
                            }
                        });
                        // When the music ends, silence, music and speech all stop even if repeats
                        // are still pending.
                        playMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayerSilence.stop();
                                playMusic.stop();
                                textToSpeech.stop();
                            } // end on completion method
                        });
                    } else {
                        // Without music, the phrase is spoken at once and counted as utterance 1;
                        // silence1 is only prepared here and started later by onDone between
                        // repeats.
                        textToSpeech.speak(toSpeak + "......", TextToSpeech.QUEUE_FLUSH, map);
                        if (count == 0)
                            count = 1;
                        try {
                            mediaPlayerSilence.setDataSource(silence.getAbsolutePath() + File.separator + "silence1.mp3");
                            mediaPlayerSilence.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPlayerSilence.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                textToSpeech.speak(finalToSpeak + "......", TextToSpeech.QUEUE_FLUSH, map);
                            }
                        });
                    }
                    // Drives the repeats: after each phrase, either stop everything or replay the
                    // silence clip, whose completion speaks again. Trace for repeat = 2: first
                    // phrase ends with count 1, silence restarts and count becomes 2; second
                    // phrase ends with count 2 == repeat, so playback stops and count returns to
                    // 0.
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {
                        }

                        @Override
                        public void onDone(String s) {
                            if (count == repeat) {
                                mediaPlayerSilence.stop();
                                if (playMusic != null)
                                    playMusic.stop();
                                count = 0;
                            } else {
                                mediaPlayerSilence.start();
                                count++;
                            }
                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
                } else {
                    middle_text.setError(getResources().getString(R.string.error_name));
                }
                break;
            case R.id.save:
                // Save: stops any playback first so it doesn't overlap synthesis.
                if (mediaPlayerSilence != null) {
                    mediaPlayerSilence.stop();
                }
                if (playMusic != null) {
                    playMusic.stop();
                }
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                // Unlike play, this check rejects only an empty name or a single space.
                if (!middle_text.getText().toString().equals("") && !middle_text.getText().toString().equals(" ")) {
                    // Same phrase assembly as play, with the same first-entry rules for dropping
                    // the prefix or postfix.
                    String toSpeak = pre_text.getText() + " " + middle_text.getText().toString() + " " + post_text.getText();
                    if (pre_text.getText() == prefix[0] && post_text.getText() != postfix[0]) {
                        toSpeak = middle_text.getText().toString() + " " + post_text.getText();
                    }
                    if (post_text.getText() == postfix[0] && pre_text.getText() != prefix[0]) {
                        toSpeak = pre_text.getText() + " " + middle_text.getText().toString();
                    }
                    if (pre_text.getText() == prefix[0] && post_text.getText() == postfix[0]) {
                        toSpeak = middle_text.getText().toString();
                    }
                    final String finalToSpeak = toSpeak;
                    // Dialog asking for the file name, prefilled with the typed name.
                    final Dialog renameD = new Dialog(this);
                    renameD.setContentView(R.layout.rename_d);
                    final EditText nameInput = renameD.findViewById(R.id.editText);
                    Button okayButton = renameD.findViewById(R.id.okay);
                    Button cancelButton = renameD.findViewById(R.id.cancel);
                    TextView heading = renameD.findViewById(R.id.heading);
                    heading.setText(getString(R.string.heading_text));
                    nameInput.setText(middle_text.getText().toString());

                    okayButton.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(View v) {
                            // A blank file name keeps the dialog open with an error.
                            if (nameInput.getText().toString().trim().isEmpty()) {
                                nameInput.setError(getResources().getString(R.string.error_filename));
                            } else {
                                // Compares the typed name, case-sensitively, with each saved
                                // ringtone name; a match shows an error, sets sameName and ends
                                // the scan, so nothing is written.
                                for (int i = 0; i <= FirstActivity.ringtones.size() - 1; i++) {
                                    if (Objects.equals(nameInput.getText().toString(), FirstActivity.ringtones.get(i))) {
                                        nameInput.setError(getResources().getString(R.string.error_file_exist));
                                        Log.d("debugFileName", "et  " + nameInput.getText() + ">> " + FirstActivity.ringtones.get(i));
                                        sameName = true;
                                        break;
                                    } else {
                                        Log.d("debugFileName", "et  " + nameInput.getText() + ">> " + FirstActivity.ringtones.get(i));
                                        sameName = false;
                                    }
                                }
                                if (!sameName) {
                                    // Output goes to <external
                                    // storage>/<app_name>/FinalRingtone/<name>.mp3; the directory
                                    // is created when missing.
                                    File dir = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name) + "/FinalRingtone");
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/FinalRingtone";
                                    final String sfn = nameInput.getText().toString();
                                    File file = new File(path + "/", sfn + ".mp3");
                                    midPath = file.getAbsolutePath();
                                    String finalToSpeak2 = finalToSpeak;
                                    // Repeats are embedded as SSML inside a single synthesis.
                                    // Without music, copies are separated by 1s breaks, e.g.
                                    // repeat 2 gives "<speak version='1.0'>P<break
                                    // time='1s'/>P</speak>"; any repeat other than 2 or 3
                                    // synthesizes the phrase once.
                                    if (audioFilePath == null) {
                                        if (repeat == 1) {
                                            finalToSpeak2 = finalToSpeak;
                                        } else if (repeat == 2) {
                                            finalToSpeak2="<speak version='1.0'>"+ finalToSpeak +"<break time='1s'/>"+ finalToSpeak +"</speak>";
                                        } else if (repeat == 3) {
                                            finalToSpeak2="<speak version='1.0'>"+ finalToSpeak +"<break time='1s'/>"+ finalToSpeak +"<break time='1s'/>"+ finalToSpeak +"</speak>";
                                        }
                                        textToSpeech.synthesizeToFile(finalToSpeak2, null, file, "utteranceId");
                                    } else {
                                        // With music, each copy is preceded by a 2s break,
                                        // including one before the first copy.
                                        if (repeat == 1) {
                                            finalToSpeak2 = finalToSpeak;
                                        } else if (repeat == 2) {
                                            finalToSpeak2="<speak version='1.0'><break time='2s'/>"+ finalToSpeak +"<break time='2s'/>"+ finalToSpeak +"</speak>";
                                        } else if (repeat == 3) {
                                            finalToSpeak2="<speak version='1.0'><break time='2s'/>"+ finalToSpeak +"<break time='2s'/>"+ finalToSpeak +"<break time='2s'/>"+ finalToSpeak +"</speak>";
                                        }
                                        textToSpeech.synthesizeToFile(finalToSpeak2, null, file, "utteranceId");
                                    }
                                    // The new name goes to the front of the shared list at once,
                                    // so a second save with the same name is rejected even before
                                    // synthesis finishes.
                                    FirstActivity.ringtones.add(0, sfn);
                                    isSaved = true;
                                    sameName = false;
                                    renameD.dismiss();
                                    // Reports RESULT_OK to the activity that started this one.
                                    setResult(RESULT_OK);
                                    CDialog.showLoading(MainActivity.this);
                                    // Replaces the playback listener so that the end of synthesis
                                    // triggers the ringtone step; play registers its own listener
                                    // again on every press.
                                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String s) {
                                        }

                                        @Override
                                        public void onDone(String s) {
                                            textToSpeech.stop();
                                            Log.d("ffmpegExecuting", "file written...............");
                                            // Passes the name, the synthesized file path and the
                                            // silence directory to AsyncTaskClass to produce the
                                            // final ringtone.
                                            new AsyncTaskClass(getApplicationContext(), sfn, midPath, silence).generateRingtone();
                                        }

                                        @Override
                                        public void onError(String s) {

                                        }
                                    });
                                }
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            renameD.dismiss();
                        }
                    });
                    renameD.show();
                } else {
                    middle_text.setError(getResources().getString(R.string.error_name));
                }
                break;
            // Back button: stops audio. If a list overlay is open it only closes it; otherwise the
            // screen finishes, the static music choice and MusicFilesActivity.pos are reset, and
            // the engine is shut down.
            case R.id.back:
                textToSpeech.stop();
                if (mediaPlayerSilence != null) {
                    mediaPlayerSilence.stop();
                }
                if (playMusic != null) {
                    playMusic.stop();
                }
                if (preReLay.getVisibility() == View.VISIBLE) {
                    headingMain.setText(R.string.app_name);
                    preReLay.setVisibility(View.GONE);
                } else {
                    finish();
                    audioFilePath=null;
                    MusicFilesActivity.pos = 0;
                    textToSpeech.stop();
                    textToSpeech.shutdown();
                    if (mediaPlayerSilence != null) {
                        mediaPlayerSilence.stop();
                    }
                    if (playMusic != null) {
                        playMusic.stop();
                    }
                }
                break;

            // Prefix list: stops playback, then sets listType before notifyDataSetChanged so the
            // adapter reads the prefix array; the keyboard is hidden so the overlay isn't covered.
            case R.id.mainPrefix:
                count=0;
                if (mediaPlayerSilence != null) {
                    mediaPlayerSilence.stop();
                }
                if (playMusic != null) {
                    playMusic.stop();
                }
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                listType = 1;
                headingMain.setText(getString(R.string.prefix));
                preReLay.setVisibility(View.VISIBLE);
                prefixPostAdapter.notifyDataSetChanged();
                InputMethodManager prefixKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                prefixKeyboard.hideSoftInputFromWindow(middle_text.getWindowToken(), 0);
                break;

            // Same as the prefix case, with the postfix array.
            case R.id.mainPostfix:
                count=0;
                if (mediaPlayerSilence != null) {
                    mediaPlayerSilence.stop();
                }
                if (playMusic != null) {
                    playMusic.stop();
                }
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                listType = 2;
                headingMain.setText(getString(R.string.postfix));
                preReLay.setVisibility(View.VISIBLE);
                InputMethodManager postfixKeyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                postfixKeyboard.hideSoftInputFromWindow(middle_text.getWindowToken(), 0);
                prefixPostAdapter.notifyDataSetChanged();
                break;

            // Same pattern for the voice list; the keyboard is not hidden here.
            case R.id.mainVoice:
                count=0;
                if (mediaPlayerSilence != null) {
                    mediaPlayerSilence.stop();
                }
                if (playMusic != null) {
                    playMusic.stop();
                }
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                listType = 3;
                headingMain.setText(getString(R.string.voice));
                preReLay.setVisibility(View.VISIBLE);
                prefixPostAdapter.notifyDataSetChanged();
                break;
            // Opens the music picker; its choice comes back through audioFilePath and
            // musicFileName, which onResume shows.
            case R.id.musicLay:
                count=0;
                if (mediaPlayerSilence != null) {
                    mediaPlayerSilence.stop();
                }
                if (playMusic != null) {
                    playMusic.stop();
                }
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                startActivity(new Intent(this, MusicFilesActivity.class));
                break;
            case R.id.mainCountRel:
                // Repeat-count mode; any listType outside 1–3 shows the numbers array.
                listType = 4;
                count=0;
                if (mediaPlayerSilence != null) {
                    mediaPlayerSilence.stop();
                }
                if (playMusic != null) {
                    playMusic.stop();
                }
                if (textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                headingMain.setText(getString(R.string.count));
                preReLay.setVisibility(View.VISIBLE);
                prefixPostAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Refreshes the music label from the static name, which may have changed while another screen
     * was in front.
     */
    @Override
    protected void onResume() {
        musicName.setText(musicFileName);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playMusic != null) {
            playMusic.stop();
            playMusic.release();
        }
        if (mediaPlayerSilence != null) {
            mediaPlayerSilence.stop();
            mediaPlayerSilence.release();
        }
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
        textToSpeech.shutdown();
        adView.destroy();
    }

    /**
     * Streams a raw resource to a file in 1 KB chunks, replacing any existing file;
     * try-with-resources, which needs API 19, closes both streams even when a read or write
     * throws. The loop stops when read returns -1 at end of stream.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        byte[] buff = new byte[1024];
        try (InputStream in = getResources().openRawResource(id);
             FileOutputStream out = new FileOutputStream(path)) {
            int read;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        }
    }

    @Override
    public void onBackPressed() {
        textToSpeech.stop();
        if (mediaPlayerSilence != null) {
            mediaPlayerSilence.stop();
        }
        if (playMusic != null) {
            playMusic.stop();
        }
        if (preReLay.getVisibility() == View.VISIBLE) {
            headingMain.setText(R.string.app_name);
            preReLay.setVisibility(View.GONE);
        } else {
            finish();
            audioFilePath=null;
            MusicFilesActivity.pos = 0;
            textToSpeech.stop();
            textToSpeech.shutdown();
            if (mediaPlayerSilence != null) {
                mediaPlayerSilence.stop();
            }
            if (playMusic != null) {
                playMusic.stop();
            }
        }
    }

    /**
     * Shows one of four string lists depending on listType, ticks the currently chosen entry and
     * writes a tapped entry back to the matching field.
     */
    private class PrefixPostAdapter extends RecyclerView.Adapter<PrefixPostAdapter.ItemRowHolder> {

        /**
         * One-element array so the anonymous click listeners can replace the most recently built
         * Voice.
         */
        final Voice[] tmpVoice = {null};

        @Override
        @NonNull
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null);
            return new ItemRowHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemRowHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The play/pause control in the row layout is never used by these lists.
            holder.playPause.setVisibility(View.GONE);
            if (listType == 1) {
                holder.tv.setText(prefix[position]);
                // A row is ticked when its text equals the current selection shown in the matching
                // field.
                if (pre_text.getText().equals(prefix[position])) {
                    holder.ticked.setVisibility(View.VISIBLE);
                } else
                    holder.ticked.setVisibility(View.GONE);
            } else if (listType == 2) {
                holder.tv.setText(postfix[position]);
                if (post_text.getText().equals(postfix[position])) {
                    holder.ticked.setVisibility(View.VISIBLE);
                } else
                    holder.ticked.setVisibility(View.GONE);
            } else if (listType == 3) {
                holder.tv.setText(voice[position]);
                if (voice_text.getText().equals(voice[position])) {
                    holder.ticked.setVisibility(View.VISIBLE);
                } else
                    holder.ticked.setVisibility(View.GONE);
            } else {
                holder.tv.setText(numbers[position]);
                if (countRepeat.getText().equals(numbers[position])) {
                    holder.ticked.setVisibility(View.VISIBLE);
                } else
                    holder.ticked.setVisibility(View.GONE);
            }
            // Odd rows get the translucent aqua background and even rows white, giving alternating
            // stripes.
            if (position % 2 == 1) {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Tapping a row closes the overlay, restores the main heading and writes the row text
            // into the field for the current listType.
            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preReLay.setVisibility(View.GONE);
                    headingMain.setText(R.string.app_name);
                    if (listType == 1) {
                        pre_text.setText(holder.tv.getText());
                    }
                    if (listType == 2) {
                        post_text.setText(holder.tv.getText());
                    }
                    if (listType == 4) {
                        countRepeat.setText(holder.tv.getText());
                        // Row position maps to repeat count: the first row gives 1 and the third
                        // row gives 3.
                        repeat = position + 1;
                    }
                    // Voice choice: row 0 builds the voice names tagged female and any other row
                    // those tagged male, for the locale in FirstActivity.lan. Without an explicit
                    // language choice (languageClicked false) the locale is forced to UK first.
                    // Locales are matched by identity against the Locale constants; on
                    // pre-Lollipop devices nothing is set.
                    if (listType == 3) {
                        voice_text.setText(holder.tv.getText());
                        if (position == 0) {
                            if (!FirstActivity.languageClicked) {
                                FirstActivity.lan = Locale.UK;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (FirstActivity.lan == Locale.UK) {
                                    tmpVoice[0] = new Voice("en-us-x-sfg#female_1-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.JAPAN) {
                                    tmpVoice[0] = new Voice("ja-jp-x-htm#female_3-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.CANADA) {
                                    tmpVoice[0] = new Voice("en-us-x-sfg#female_1-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.CHINESE) {
                                    // no voice is set for Chinese
                                } else if (FirstActivity.lan == Locale.FRANCE) {
                                    tmpVoice[0] = new Voice("fr-fr-x-vlf#female_3-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.GERMANY) {
                                    tmpVoice[0] = new Voice("gr-gr-x-sfg#female_1-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.ITALY) {
                                    tmpVoice[0] = new Voice("it-it-x-kda#female_3-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                }
                            }
                        } else {
                            if (!FirstActivity.languageClicked) {
                                FirstActivity.lan = Locale.UK;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (FirstActivity.lan == Locale.UK) {
                                    tmpVoice[0] = new Voice("en-us-x-sfg#male_1-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.JAPAN) {
                                    tmpVoice[0] = new Voice("ja-jp-x-htm#male_3-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.CANADA) {
                                    tmpVoice[0] = new Voice("en-us-x-sfg#male_1-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.CHINESE) {
                                    // For Chinese, and for German at non-zero rows, a toast is
                                    // shown and the previous voice stays in effect.
                                    Toast.makeText(MainActivity.this, "Language not supported.", Toast.LENGTH_SHORT).show();
                                } else if (FirstActivity.lan == Locale.FRANCE) {
                                    tmpVoice[0] = new Voice("fr-fr-x-vlf#male_3-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                } else if (FirstActivity.lan == Locale.GERMANY) {
                                    Toast.makeText(MainActivity.this, "Language not supported.", Toast.LENGTH_SHORT).show();
                                } else if (FirstActivity.lan == Locale.ITALY) {
                                    tmpVoice[0] = new Voice("it-it-x-kda#male_3-local", FirstActivity.lan, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                                    textToSpeech.setVoice(tmpVoice[0]);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Row count follows the same listType mapping as binding.
         */
        @Override
        public int getItemCount() {
            // Must match the array used by onBindViewHolder for the same listType, or binding
            // would index past the end.
            if (listType == 1) {
                return prefix.length;
            } else if (listType == 2) {
                return postfix.length;
            } else if (listType == 3) {
                return voice.length;
            } else {
                return numbers.length;
            }
        }

        /**
         * Caches the row's text, background layout, tick mark and unused play/pause control so
         * binding doesn't repeat the lookups.
         */
        class ItemRowHolder extends RecyclerView.ViewHolder {
            TextView tv;
            RelativeLayout tvLay, playPause;
            ImageView ticked;

            ItemRowHolder(View view) {
                super(view);
                tvLay = view.findViewById(R.id.rel);
                playPause = view.findViewById(R.id.playPause);
                tv = view.findViewById(R.id.pretv);
                ticked = view.findViewById(R.id.ticked);
            }
        }
    }
}
