package com.example.pc2.mynameringtone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows a start screen for about 800 ms, then opens FirstActivity.
 */
public class SplashScreen extends Activity
{

    TextView mainTxt;

    //Method to check if network is available
    public static boolean isNetworkAvailable(Context context)
    {
        // Returns false when there is no active network or it is not yet connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    //Pixel format is defined as a millions of colors for the surface
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }


    //On press of back finish this activity
    @Override
    public void onBackPressed()
    {
        finish();
        // Back ends the whole process, not just this screen.
        System.exit(0);
    }


    //On create
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main1);

        //Assigning the elements from xml file
        mainTxt = findViewById(R.id.mainTxt);

        //Display start thread
        new LoadThread().start();
    }


    //Class of thread
    class LoadThread extends Thread
    {
        @Override
        public void run()
        {
            //Display splash screen
            try
            {
                // Delay that sets how long the splash screen stays visible.
                sleep(800);
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
            finally
            {
                // Runs in finally, so FirstActivity is opened even if the sleep is interrupted.
                // The activity change has to happen on the UI thread.
                runOnUiThread(new SubThread());
            }
        }

        //Class for sub thread
        class SubThread implements Runnable
        {
            @Override
            public void run()
            {
                //Intent to next activity
                finish();
                // The splash screen finishes as it leaves, so back from FirstActivity does not
                // return here.
                startActivity(new Intent(SplashScreen.this, FirstActivity.class));
            }

        }
    }

}
