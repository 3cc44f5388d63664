/*
 * Sets up the Robolectric world the tests share and wraps its shadows in short helpers. These
 * cover permission and write-settings grants, tone files of chosen ages, main-looper draining,
 * checks on the name dialog, bound row views, and host ffmpeg and ffprobe runs for audio checks.
 * Provider serves both as MediaStore and as the contacts provider: it keeps rows in a list,
 * numbers inserts from 1 and logs deletes, so tests can read back what the app wrote. setUp comes
 * first in each test, because it resets the statics the app keeps across activities.
 */
package com.example.pc2.mynameringtone;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the tests: the user's grants, the device's files and media, and small
 * MediaStore and contacts providers.
 */
class Host
{
    /** Background tasks run at once, on the caller's thread; their results still go through the main looper. */
    static void setUp()
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The editor's silence clips last 1 s, every other sound 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(silence(0).equals(source) || silence(1).equals(source) ? 1000 : 10000, 0));
        // Statics outlive a test in the same JVM, so each one the app keeps is reset here.
        FirstActivity.languageClicked = false;
        FirstActivity.ringtones.clear();
        MainActivity.audioFilePath = null;
        MusicFilesActivity.pos = 0;
        // Write-settings starts out refused, so setting a default tone has to go through the
        // settings screen.
        writeSettings(false);
    }

    static DataSource silence(int i)
    {
        // The MediaInfo provider compares sources with equals, so only this exact path gets the 1
        // s length.
        return DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/.Extra/silence" + i + ".mp3");
    }

    static void grant(String... permissions)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The user refused without "don't ask again", so the app may ask once more. */
    static void mayAskAgain(String permission)
    {
        // Without this flag the shadow answers false and a denial reads as final, which
        // storageRefusedForGood relies on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    }

    /** The user's answer on the system screen that lets the app modify system settings. */
    static void writeSettings(boolean allowed)
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The next activity started for a result, past the permission prompts. */
    static ShadowActivity.IntentForResult nextStarted(Activity activity)
    {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric logs a permission request as an activity started for a result with this
        // action, so such entries are skipped.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()))
            next = shadowOf(activity).getNextStartedActivityForResult();
        return next;
    }

    /** Okay on the latest confirm dialog; its button answers through the main looper. */
    static void confirm()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Each name, typed into the name dialog, is refused with an error and the dialog stays open. */
    static void refuses(Dialog dialog, String... names)
    {
        EditText name = dialog.findViewById(R.id.editText);
        for (String refused : names)
        {
            name.setText(refused);
            // Clearing the error first keeps a stale error from the previous name from passing the
            // check.
            name.setError(null);
            dialog.findViewById(R.id.okay).performClick();
            assertNotNull(refused, name.getError());
            assertTrue(dialog.isShowing());
        }
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Runs at most 100 rounds of 50 ms, about 5 s in total. It returns quietly if the
        // condition never holds, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            idle();
        }
    }

    static File toneDir()
    {
        File dir = new File(Environment.getExternalStorageDirectory(), "My Name Ringtone/FinalRingtone");
        // mkdirs lets tests create tone files before the app has made the folder.
        dir.mkdirs();
        return dir;
    }

    /** Saved tones, the first one the oldest. */
    static void tones(String... names) throws Exception
    {
        for (int i = 0; i < names.length; i++)
        {
            File f = new File(toneDir(), names[i] + ".mp3");
            f.createNewFile();
            // Spacing the times 1,000,000 ms apart makes each later name newer: for tones("Old",
            // "Mid", "New"), Old is at 1,000 s and New is at 3,000 s.
            f.setLastModified(1_000_000L * (i + 1));
        }
    }

    /** Home with storage granted, as after the user allowed it. */
    static FirstActivity home()
    {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs create, start and resume, so the storage grant is in place before onCreate
        // checks it.
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    /** Row position of a list, made and bound by its adapter as the list shows it. */
    static View row(View list, int position)
    {
        GridView grid = (GridView) list;
        // A null convertView makes the adapter build a fresh row bound to that position.
        return grid.getAdapter().getView(position, null, grid);
    }

    static void ffmpeg(String... args) throws Exception
    {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(List.of(args));
        // inheritIO sends ffmpeg's messages to the test output, and a nonzero exit code throws.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
            throw new IllegalStateException("ffmpeg failed");
    }

    static double seconds(File file) throws Exception
    {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).start();
        // csv=p=0 prints only the number, so output such as "10.000000" parses to 10.0.
        return Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
    }

    /** The media and contacts providers: rows of ContentValues, as the device's would keep them. */
    static class Provider extends ContentProvider
    {
        /**
         * As long as nothing is deleted, row i carries _id i + 1.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * Holds one "path mime" entry per delete call, taken from its first two args.
         */
        final List<String> deleted = new ArrayList<>();

        static Provider media()
        {
            return Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        }

        static Provider contacts(String name)
        {
            Provider p = Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.Contacts._ID, 7L);
            contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
            p.rows.add(contact);
            return p;
        }

        /**
         * Understands three selections. null matches every row, a selection starting "_data=?"
         * matches rows whose _data equals the first arg, and "_id = n" matches that id. Any other
         * selection matches no rows.
         */
        List<ContentValues> matching(String selection, String[] args)
        {
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows)
                if (selection == null || (selection.startsWith("_data=?") && args[0].equals(row.getAsString("_data")))
                        || selection.equals("_id = " + row.getAsString("_id")))
                    found.add(row);
            return found;
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            // Columns follow the caller's projection, and a row lacking a column gives null in
            // that cell.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : matching(selection, args))
            {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri)
        {
            return "audio/mp3";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // Ids start at 1 and the returned URI ends with the same number; for example, the
            // first media insert yields .../audio/media/1.
            values.put("_id", rows.size() + 1L);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            List<ContentValues> found = matching(selection, args);
            rows.removeAll(found);
            // The call is logged whether or not anything matched, and it reads two args, as
            // Const.deleteFile passes.
            deleted.add(args[0] + " " + args[1]);
            return found.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            List<ContentValues> found = matching(selection, args);
            // putAll merges into the stored row, so a contact keeps its _id and name when its
            // ringtone is set.
            for (ContentValues row : found)
                row.putAll(values);
            return found.size();
        }
    }
}
