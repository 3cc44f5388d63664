// Stand-in for the Facebook Audience Network ad SDK's banner AdView (an ad service, not rebuilt
// here): an empty view of no height, as no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
    /**
     * Placement id and ad size are ignored.
     */
    public AdView(Context context, String placementId, AdSize adSize)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd()
    {
    }

    public void destroy()
    {
    }
}
