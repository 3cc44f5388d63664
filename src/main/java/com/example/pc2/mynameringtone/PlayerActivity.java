/*
 * Plays one saved ringtone file, chosen by its index in FirstActivity.ringtones, and lets the user
 * pause it, seek in it, delete it, share it or set it as a ringtone. The play button creates a
 * MediaPlayer on first use, reading an mp3 from the app's FinalRingtone folder on external
 * storage. A UI runnable that reposts itself, together with the seek bar listener, keeps the bar
 * and the elapsed-time label in step with playback. Setting, sharing and contact assignment are
 * handed to SetTone with a type code: a RingtoneManager type, 100 for a contact or 101 for
 * sharing. Const.selFile and Const.selTone hold the chosen file while a permission prompt is
 * shown, so the callbacks can resume the work afterwards.
 */
package com.example.pc2.mynameringtone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends AppCompatActivity
{

    TextView startTime;
    TextView endTime;
    /**
     * Both values are in milliseconds. finalTime stays 0 until the first successful load.
     */
    double start_Time, finalTime;
    TextView ring_name;
    ImageView playPause, delete, share;
    SeekBar mediaSeekbar;
    /**
     * player is null whenever nothing is loaded, and every handler checks for that first. The
     * completion, back and destroy paths release the player and set it back to null.
     */
    MediaPlayer player;
    /**
     * position indexes FirstActivity.ringtones. Progress records the seek bar's last reported
     * value.
     */
    int position, Progress;
    String ringToPlay;
    Button set_ring;
    /**
     * paused tells the seek bar poller not to read the player's position while playback is held.
     */
    boolean paused = false, loaded = false;
    RelativeLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_player);

        // Falls back to index 0 when the launching intent carries no position.
        position = getIntent().getIntExtra("position", 0);

        // The list holds a bare name. Each file path below is built by appending .mp3 to it inside
        // the FinalRingtone folder.
        ringToPlay = FirstActivity.ringtones.get(position);

        findViews();

        // Both labels show the same string resource until a file is loaded.
        startTime.setText(R.string.time);
        endTime.setText(R.string.time);
        ring_name.setText(ringToPlay);

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A null player means nothing is loaded, so this tap builds and starts one.
                // Otherwise the tap toggles between pause and play.
                if (player == null)
                {
                    playPause.setImageResource(R.drawable.player_st);

                    player = new MediaPlayer();

                    try
                    {
                        // The path is the external storage root, then a folder named by the
                        // app_name string, then FinalRingtone, then the name plus .mp3. prepare()
                        // is synchronous, so the file is opened on the UI thread before start().
                        player.setDataSource(getApplicationContext(), Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/FinalRingtone/" + ringToPlay + ".mp3"));
                        player.prepare();
                        player.start();

                        paused = false;

                        //Set finalTime to length of music
                        Log.d("OnLoadCompleteListener", "playing sleep Away..");
                        finalTime = player.getDuration();
                        Log.d("durationPlayer", ">>finalTime: " + finalTime);

                        //Set start_Time to the current position
                        start_Time = player.getCurrentPosition();
                        Log.d("durationPlayer", ">>startTime: " + start_Time);
                        // Whole seconds get a zero pad when under ten: 7500 ms gives 7, shown as
                        // 00:07. The next branch rewrites the label from 10000 ms upward, so 12000
                        // ms shows as 00:12.
                        endTime.setText(String.format("00:0%d", TimeUnit.MILLISECONDS.toSeconds((long) finalTime)));
                        if (finalTime >= 10000)
                            endTime.setText(String.format("00:%d", TimeUnit.MILLISECONDS.toSeconds((long) finalTime)));
                        // The bar's range is the duration in milliseconds, so progress values and
                        // seekTo positions use the same unit.
                        mediaSeekbar.setMax((int) finalTime);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // An unreadable file leaves no player behind, so the next tap loads again.
                        player.release();
                        player = null;
                        playPause.setImageResource(R.drawable.player_p);
                        Toast.makeText(PlayerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The catch above returns early, so this listener is attached only to a player
                    // that started.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            // The finished player is torn down and nulled, so the next tap reloads
                            // the file from disk. Setting paused also stops the poller from
                            // touching it.
                            player.stop();
                            player.reset();
                            player.release();
                            paused = true;
                            player = null;
                            mediaSeekbar.setProgress(0);
                            playPause.setImageResource(R.drawable.player_p);
                        }
                    });
                }
                else
                {
                    // Resuming calls start() on the same player, so playback continues from where
                    // it was paused.
                    if (player.isPlaying())
                    {
                        player.pause();
                        paused = true;
                        playPause.setImageResource(R.drawable.player_p);
                    }
                    else
                    {
                        player.start();
                        paused = false;
                        playPause.setImageResource(R.drawable.player_st);
                    }
                }
            }
        });

        // This runs during onCreate, before any tap, so finalTime is still 0 here.
        Log.d("durationPlayer", ">>sb_max: " + (int) TimeUnit.MILLISECONDS.toSeconds((long) finalTime));


        // The runnable below reposts itself every 100 ms until the activity is destroyed, moving
        // the seek bar along with playback.
        final Handler mHandler = new Handler();
        //Make sure you update Seekbar on UI thread
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the read while nothing is loaded or playback is paused, so the bar keeps
                // its last value.
                if (player != null && !paused)
                {
                    int curr_pos = player.getCurrentPosition();
                    mediaSeekbar.setProgress(curr_pos);
                    Log.d("durationPlayer", ">>curr_pos: " + curr_pos);
                }
                if (!isDestroyed())
                    mHandler.postDelayed(this, 100);
            }
        });

        mediaSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Progress = progress;
                // Only drags by the user seek the player. The poller's own setProgress calls
                // arrive with fromUser false, so they never feed back into seekTo.
                if (player != null && fromUser)
                    player.seekTo(progress);
                Log.d("durationPlayer", ">>Seekbar on progress changed. " + progress);
                // progress is in milliseconds, and integer division gives whole seconds: 4300
                // shows as 00:04, and 15200 becomes 00:15 through the branch below.
                startTime.setText("00:0" + (progress / 1000));
                if ((progress / 1000) >= 10)
                    startTime.setText("00:" + (progress / 1000));
                Log.d("durationPlayer", ">>And the time goes.. 00:0" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
        set_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A custom dialog offers two choices: make the file the phone's ringtone, or
                // assign it to one contact.
                final Dialog dialog = new Dialog(PlayerActivity.this);
                dialog.setContentView(R.layout.share_d);
                RelativeLayout setRingLayout = dialog.findViewById(R.id.setRingtone);
                RelativeLayout contactLayout = dialog.findViewById(R.id.contactRingtone);
                setRingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // This sets the phone's default ringtone.
                        setdefault(ringToPlay + ".mp3", ringToPlay, RingtoneManager.TYPE_RINGTONE, PlayerActivity.this, position - 1);
                        dialog.dismiss();
                    }
                });
                contactLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // These values are stored before the permission check, because if
                        // permission must be requested, onRequestPermissionsResult reads them to
                        // resume.
                        Const.selFile = ringToPlay + ".mp3";
                        Const.selTone = ringToPlay;

                        // Type 100 makes SetTone register the file and then open the contact
                        // picker. The picker's result arrives in onActivityResult with request
                        // code 1.
                        if (checkContactPermission())
                            new SetTone(Const.selFile, Const.selTone, 100, PlayerActivity.this).execute("");
                        else
                            requestContactPermission();

                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The player is released before finishing, so playback stops along with the
                // screen.
                if (player != null)
                {
                    player.stop();
                    player.reset();
                    player.release();
                    player = null;
                }
                playPause.setImageResource(R.drawable.player_p);
                finish();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                AlertDialog.Builder builder2 = new AlertDialog.Builder(PlayerActivity.this);
                builder2.setTitle(getResources().getString(R.string.dlg_confm_title));
                builder2.setMessage(getResources().getString(R.string.dlg_delete_msg));
                builder2.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // This is the same path the play button reads from.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/FinalRingtone/" + ringToPlay + ".mp3");
                        file.delete();
                        Const.deleteFile(getApplicationContext(), file, "audio/*");
                        // The entry is removed by index from the shared list, and the result is
                        // set to RESULT_OK, so the calling screen can see that the list changed.
                        FirstActivity.ringtones.remove(position);
                        setResult(RESULT_OK);
                        finish();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.success_file_delete), Toast.LENGTH_SHORT).show();
                    }
                });
                builder2.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
                builder2.show();
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Type 101 makes SetTone register the file with the media store and open a share
                // chooser for the resulting content Uri.
                new SetTone(ringToPlay + ".mp3", ringToPlay, 101, PlayerActivity.this).execute("");
            }
        });

    }

    /**
     * From Android 6.0 (M), the code checks Settings.System.canWrite before setting the default
     * ringtone. Without that permission, the user is sent to this app's system settings page, and
     * onActivityResult with code 3 retries using the values saved in Const. Earlier versions go
     * straight to SetTone.
     */
    public void setdefault(final String fName, final String dName, final int type, final Context _context, final int position)
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Settings.System.canWrite(_context))
                new SetTone(fName, dName, type, _context).execute("");
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle(_context.getString(R.string.sys_permission));
                builder.setMessage(_context.getString(R.string.permission_msg));
                builder.setPositiveButton(_context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        Const.selFile = fName;
                        Const.selTone = dName;
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: data Uri opens the settings page for this app alone.
                        i.setData(Uri.parse("package:" + _context.getPackageName()));
                        startActivityForResult(i, 3);
                    }
                });
                builder.setNegativeButton(_context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
        else
            new SetTone(fName, dName, type, _context).execute("");
    }

    /**
     * Returns true only when READ_CONTACTS and WRITE_CONTACTS are both granted.
     */
    public boolean checkContactPermission()
    {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        int result2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS);
        return result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactPermission()
    {
        // Request code 2 is the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS}, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:

                // grantResults follows the order of the request array: index 0 is READ_CONTACTS
                // and index 1 is WRITE_CONTACTS. If either is denied, the request is asked again,
                // unless the user chose not to be asked again.
                if (grantResults.length > 0)
                {
                    boolean readAccept = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccept = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // Once both are granted, the contact flow resumes with the file and name saved
                    // in Const before the request.
                    if (readAccept && writeAccept)
                        new SetTone(Const.selFile, Const.selTone, 100, PlayerActivity.this).execute("");
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[readAccept ? 1 : 0]))
                        requestContactPermission();
                }
            // Case 2 falls through to here, which only breaks.
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 1 is the contact picker started by SetTone. Code 3 is the write-settings screen
        // started by setdefault.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // The picked contact's Uri is queried for its ID and display name. The ID then
                    // selects the contact row whose CUSTOM_RINGTONE becomes Const.selUrl, the
                    // media store Uri that SetTone stored.
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    c.moveToFirst();
                    int column = c.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                    String id = c.getString(column);
                    column = c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                    String name = c.getString(column);
                    c.close();

                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Const.selUrl);
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = " + id, null);

                    Toast.makeText(this, " " + Const.selTone + " " + getString(R.string.success_contact_ring) + " " + name, Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    // Any exception from the query or update ends here, and its message is shown
                    // as a toast.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (requestCode == 3)
        {
            // Checked again because the user may return from settings without granting the
            // permission. In that case nothing happens.
            if (Settings.System.canWrite(this))
                new SetTone(Const.selFile, Const.selTone, RingtoneManager.TYPE_RINGTONE, this).execute("");
        }
    }

    @Override
    public void onBackPressed()
    {

        // Same teardown as the back button, so both exit paths stop playback.
        if (player != null)
        {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        playPause.setImageResource(R.drawable.player_p);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // A screen destroyed without back, such as on rotation, still releases its player.
        if (player != null)
        {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Must run after setContentView, since each lookup finds ids in the act_player layout.
     */
    private void findViews()
    {
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        ring_name = findViewById(R.id.ringtone);
        playPause = findViewById(R.id.playPause);
        delete = findViewById(R.id.delete);
        share = findViewById(R.id.share);
        mediaSeekbar = findViewById(R.id.mediaSeekbar);
        set_ring = findViewById(R.id.set_ringtone);
        back = findViewById(R.id.back);
    }
}
