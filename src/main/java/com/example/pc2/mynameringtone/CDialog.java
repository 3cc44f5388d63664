package com.example.pc2.mynameringtone;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The loading dialog shown while a ringtone is built. One dialog at a time.
 */
public class CDialog
{
    static Dialog loading;

    public static void showLoading(Activity activity)
    {
        // A second call replaces the reference, so only the latest dialog can be hidden.
        loading = new Dialog(activity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(new ProgressBar(activity));
        // Back cannot close it while the ringtone is being built.
        loading.setCancelable(false);
        loading.show();
    }

    public static void hideLoading()
    {
        if (loading != null && loading.isShowing())
            loading.dismiss();
        // Cleared so that a later hide does nothing.
        loading = null;
    }
}
