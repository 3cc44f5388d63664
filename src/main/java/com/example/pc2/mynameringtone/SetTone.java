/*
 * Registers a saved mp3 from the app's FinalRingtone folder in the media store, then acts on the
 * resulting content Uri according to type. The background step only builds the File. onPostExecute
 * runs on the UI thread: it updates the media row matched by the file's path, or inserts a new
 * one, and then branches on type. Type 100 opens the contact picker, 101 opens a share chooser,
 * and any other type sets a system default. For 100, the Uri is left in Const.selUrl for the
 * activity's picker-result handler to read.
 */
package com.example.pc2.mynameringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class SetTone extends AsyncTask<String, String, String>
{
    String fName, dName;
    /**
     * The callers shown pass RingtoneManager.TYPE_RINGTONE, 100 for contact assignment or 101 for
     * sharing.
     */
    int type;
    File file;
    /**
     * The contact picker opens only when this is a FirstActivity or a PlayerActivity.
     */
    Context _context;

    public SetTone(String fName, String dName, int type, Context context)
    {
        this.fName = fName;
        this.dName = dName;
        this.type = type;
        this._context = context;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected String doInBackground(String... params)
    {
        String str_path = Environment.getExternalStorageDirectory() + File.separator + _context.getResources().getString(R.string.app_name) + File.separator + "FinalRingtone";

        File dir = new File(str_path);
        // Creates the FinalRingtone folder when its parent exists. A folder that already exists is
        // left as it is.
        dir.mkdir();
        // file is read later in onPostExecute, which runs on the UI thread after this method
        // returns.
        file = new File(dir, fName);

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress)
    {
    }

    @Override
    protected void onPostExecute(String result)
    {
        ContentResolver cr = _context.getContentResolver();
        ContentValues cv = new ContentValues();

        cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        cv.put(MediaStore.MediaColumns.TITLE, dName);
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // File.length() gives 0 for a file that does not exist.
        cv.put(MediaStore.MediaColumns.SIZE, file.length());
        cv.put(MediaStore.Audio.Media.ARTIST, _context.getString(R.string.app_name));

        // Each type gets its media flag and a toast. Codes 100 and 101 fall to the default branch,
        // which flags the file as a ringtone and shows no toast.
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_ALARM:
                cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
                break;
            default:
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
        }

        Uri uri;
        Uri newUri;

        // Chooses the audio table Uri that matches the file's storage location.
        uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        // Looks up an existing row by path, so repeated calls for the same file update that row
        // instead of inserting another.
        Cursor cursor = cr.query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);

        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            long id = cursor.getLong(0);
            try
            {
                // The Uri is then built from the existing row's ID, whether or not this update
                // succeeds.
                cr.update(uri, cv, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            }
            catch (Exception e)
            {
            }
            newUri = ContentUris.withAppendedId(uri, id);
            cursor.close();
        }
        else
        {
            if (cursor != null)
                cursor.close();
            newUri = cr.insert(uri, cv);
        }

        // A null Uri means the insert failed, so nothing is set, picked or shared.
        if (newUri == null)
            return;


        // Const.selUrl carries the Uri to onActivityResult with request code 1, which writes it
        // into the chosen contact's CUSTOM_RINGTONE.
        if (type == 100)
        {
            try
            {

                Const.selUrl = newUri.toString();
                Intent contactAdder = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                if (_context instanceof FirstActivity)
                {
                    ((FirstActivity) _context).startActivityForResult(contactAdder, 1);
                }
                else if (_context instanceof PlayerActivity)
                {
                    ((PlayerActivity) _context).startActivityForResult(contactAdder, 1);
                }

            }
            catch (Throwable e)
            {
            }

        }
        else if (type == 101)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, newUri);
            shareIntent.setType("audio/mp3");
            // Grants the receiving app read access to the content Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            _context.startActivity(Intent.createChooser(shareIntent, "Share audio File"));

        }
        else
            RingtoneManager.setActualDefaultRingtoneUri(_context, type, newUri);
    }
}
