// Stand-in for the Facebook Audience Network ad SDK's InterstitialAd (an ad service, not rebuilt
// here): no ad ever loads, so isAdLoaded is always false and show has nothing to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd
{
    /**
     * The placement id is ignored.
     */
    public InterstitialAd(Context context, String placementId)
    {
    }

    public void loadAd()
    {
    }

    public boolean isAdLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}
