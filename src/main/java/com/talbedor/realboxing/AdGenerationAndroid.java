/*
 * Provides the ad calls as no-ops: every method returns at once, and isAdActive always reports
 * false.
 */
package com.talbedor.realboxing;

class AdGenerationAndroid
{
    public void onCreate( UE3JavaApp activity )
    {
    }

    public void stopADG()
    {
    }

    public void showAdBanner( int adHeight, int adWidth )
    {
    }

    public void showInterstitial( String id, int videoDuration, int timeToSkipVideo )
    {
    }

    public void pauseADG()
    {
    }

    public void resumeADG()
    {
    }

    public void reset()
    {
    }

    public boolean isAdActive()
    {
        return false;
    }

    public void ShowRewardedVideo(String pName)
    {
    }    
}
