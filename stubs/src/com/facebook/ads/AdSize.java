// Stand-in for the Facebook Audience Network ad SDK's AdSize (an ad service, not rebuilt here).
package com.facebook.ads;

public class AdSize
{
    /**
     * Carries no width or height, unlike the SDK's.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
