package com.example.pc2.mynameringtone;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Values shared between screens and small file and date helpers.
 */
public class Const
{
    /**
     * The tone waiting for a permission or a settings screen to return: its file name with
     * ".mp3", its display name, and (for a contact) its media URI.
     */
    public static String selFile, selTone, selUrl;

    /**
     * Drops the last ".ext": "Anna.mp3" gives "Anna", and a name with no dot stays as it is.
     */
    public static String removeExtension(String fileName)
    {
        int dot = fileName.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with its only dot whole, as ".nomedia" does.
        // "a.b.mp3" gives "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Removes the media entry that SetTone registered for this file. mimeType may end in "*", as
     * in "audio/*".
     */
    public static void deleteFile(Context context, File file, String mimeType)
    {
        context.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()),
                MediaStore.MediaColumns.DATA + "=? AND " + MediaStore.MediaColumns.MIME_TYPE + " LIKE ?",
                new String[]{file.getAbsolutePath(), mimeType.replace('*', '%')});
    }

    /**
     * Calendar rolls over months and years: Jan 30 plus 3 gives Feb 2. Negative days go back. The
     * default time zone applies.
     */
    public static Date addDays(Date date, int days)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }
}
