package com.mivelix.burstlyadapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen host for the view stored by AdAdaptor.startInterstitial. It must be declared in the
 * manifest, or the launch fails.
 */
public class AdInterstitialActivity
    extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // show the ad
        View view = AdAdaptor.sInterstitialView;
        // Cleared so the view is handed over only once.
        AdAdaptor.sInterstitialView = null;
        // Recreated, e.g. on rotation, after the view was handed over: nothing is left to show.
        if (view == null)
        {
            finish();
            return;
        }
        addContentView(view,
                       new ViewGroup.LayoutParams(
                           ViewGroup.LayoutParams.FILL_PARENT,
                           ViewGroup.LayoutParams.FILL_PARENT));

    }

    @Override
    protected void onDestroy()
    {
        // Releases the one-at-a-time lock so the next interstitial can start.
        AdAdaptor.sIsShowingNow = false;
        super.onDestroy();
    }
}
