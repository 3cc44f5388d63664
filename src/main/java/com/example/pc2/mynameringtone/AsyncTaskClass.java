package com.example.pc2.mynameringtone;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

/**
 * Builds the final ringtone from the spoken file at midPath. With background music chosen, ffmpeg
 * mixes the speech over MainActivity.audioFilePath, as long as the speech, into silenceDir, and
 * the mix replaces FinalRingtone/<name>.mp3. Without music the spoken file is the ringtone. Then
 * the loading dialog closes and the editor finishes.
 */
public class AsyncTaskClass extends AsyncTask<Void, Void, Void>
{
    Context _context;
    String name, midPath;
    File silenceDir;

    public AsyncTaskClass(Context context, String name, String midPath, File silenceDir)
    {
        this._context = context;
        this.name = name;
        this.midPath = midPath;
        this.silenceDir = silenceDir;
    }

    public void generateRingtone()
    {
        execute();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        if (MainActivity.audioFilePath != null)
        {
            File mix = new File(silenceDir, "mix.mp3");
            // "-y" overwrites a mix.mp3 left from an earlier run. duration=first ends the mix with
            // the first input, the speech, so 3 s of speech over a 10 s song gives 3 s.
            int rc = FFmpeg.execute(new String[]{"-y", "-loglevel", "error", "-i", midPath, "-i", MainActivity.audioFilePath,
                    "-filter_complex", "amix=inputs=2:duration=first", mix.getAbsolutePath()});
            // On a non-zero code nothing is moved, and the file at the ringtone path stays as it
            // was.
            if (rc == 0)
            {
                File ringtone = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + _context.getResources().getString(R.string.app_name) + "/FinalRingtone/" + name + ".mp3");
                mix.renameTo(ringtone);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // onPostExecute runs on the main thread, so the dialog and the activity may be touched
        // here.
        CDialog.hideLoading();
        // The editor can already be gone.
        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.finish();
    }
}
