/*
 * Adapts the Mivelix AdView to Burstly's mediation adaptor interface, as a banner or an
 * interstitial depending on a flag fixed at construction. Burstly supplies a listener and server
 * parameters through startTransaction, which uses checkParameters to store the ad unit, sizes and
 * creative data, and then asks for an ad. The AdView reports back through the IAdAdaptorEvent
 * callbacks, which forward to the listener. A loaded interstitial is handed to
 * AdInterstitialActivity through the static sInterstitialView, and the static sIsShowingNow flag,
 * shared by every adaptor, allows one interstitial launch at a time. The listener must be set
 * before any ad event arrives, and the parameters before getNewAd.
 */
package com.mivelix.burstlyadapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mivelix.mobileads.AdView;
import com.mivelix.mobileads.IAdAdaptorEvent;
import com.mivelix.sdk.utils.Logger;
import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.component.IBurstlyAdaptorListener;

import java.util.Map;

public class AdAdaptor
    implements IBurstlyAdaptor, IAdAdaptorEvent
{
    private static Logger LOG = Logger.getInstance();
    /**
     * Set by startInterstitial after a launch that did not throw, and cleared in
     * AdInterstitialActivity.onDestroy; while it is true, interstitial launches from any adaptor
     * are reported as failures.
     */
    static boolean       sIsShowingNow;
    /**
     * Passed from startInterstitial to AdInterstitialActivity, which reads it once in onCreate and
     * sets it back to null.
     */
    static View          sInterstitialView;
    /**
     * Each adaptor has its own AdView, so a banner and an interstitial can live at once. destroy
     * clears it.
     */
    AdView               mAdView;
    public static final String TAG = "MivelixBurstlyAdaptor";

    // ------------------------------------------------------

    IBurstlyAdaptorListener mAdaptorListener;
    Context                 mContext;

    private String          mAdaptorName;
    private String          mAdUnit;
    private String          mAdSizes;
    private String          mExtraData;
    private String          mImageBase;

    private boolean         mIsDestroyed;
    boolean                 mIsInterstitial;
    /**
     * True only from precacheInterstitialAd until the next getNewAd or precacheAd call; AdDidLoad
     * reads it to decide whether a loaded interstitial is reported or shown.
     */
    boolean                 mIsPrecacheInterstitial;

    // ------------------------------------------------------

    public AdAdaptor(final Context context,
                     final String viewId,
                     final String adaptorName,
                     final boolean isInterstitial)
    {
        mIsInterstitial = isInterstitial;
        mContext = context;
        mAdaptorName = adaptorName;
        mAdView = new AdView(context);
        LOG.d(TAG, "Burstly view id: " + viewId);
    }

    public void startTransaction(final Map<String, ?> adParameters)
        throws IllegalArgumentException
    {
        if (adParameters != null)
        {
            checkParameters(adParameters);
            LOG.d(TAG, "Transaction started with parameters from server: " + adParameters.toString());
        }
        else
        {
            throw new IllegalArgumentException("Parameters from server cannot be null.");
        }
    }

    static void startInterstitial(AdAdaptor adaptor)
    {
        String errorMessage;
        if (!AdAdaptor.sIsShowingNow)
        {
            try
            {
                // startActivity throws ActivityNotFoundException when the activity is not
                // declared, so the view, the flag and didLoad below are reached only after a
                // launch that did not throw.
                Intent in = new Intent(adaptor.mContext, AdInterstitialActivity.class);
                adaptor.mContext.startActivity(in);
                LOG.i(TAG, "Started interstitial ad.");
                AdAdaptor.sInterstitialView = adaptor.mAdView;
                AdAdaptor.sIsShowingNow = true;
                adaptor.mAdaptorListener.didLoad(adaptor.getNetworkName(), true);
                return;
            }
            catch (ActivityNotFoundException e)
            {
                AdAdaptor.sInterstitialView = null;
                AdAdaptor.sIsShowingNow = false;
                errorMessage = e.getMessage();
                LOG.w(TAG, "Failed to start interstitial activity. Did you add " +
                      "com.mivelix.burstlyadapter.AdInterstitialActivity to your manifest?");
            }
        }
        else
        {
            errorMessage = "Interstitial could not be shown because one is showing now.";
        }
        // Reached both when the launch threw and when another interstitial is already showing;
        // either way the listener gets failedToLoad for an interstitial.
        adaptor.mAdaptorListener.failedToLoad(adaptor.getNetworkName(), true, errorMessage);
    }

    // ------------------------------------------------------

    public void endTransaction(final TransactionCode code)
    {
        LOG.d(TAG, "Transaction ended with code: " + code.name());
    }

    public void startViewSession()
    {
        LOG.d(TAG, "View session started.");
    }

    public void endViewSession()
    {
        LOG.d(TAG, "View session ended.");
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
        // Clearing the shared view makes an interstitial activity that has not yet read it finish
        // at once on its null check. Because mAdView is nulled, showPrecachedInterstitialAd then
        // reports "No precached ad.", and getNewAd must not be called again.
        AdAdaptor.sInterstitialView = null;
        mIsDestroyed = true;
        mIsInterstitial = false;
        mContext = null;
        mAdView = null;
        LOG.d(TAG, "Adaptor destroyed.");
    }

    boolean isDestroyed()
    {
        return mIsDestroyed;
    }

    public View getNewAd()
    {
        // Reset so that the next load is shown (interstitial) or reported (banner);
        // precacheInterstitialAd sets it back after this call returns.
        mIsPrecacheInterstitial = false;
        mAdView.setAdEventListener(this);
        mAdView.setExtraData(mExtraData, mImageBase);
        mAdView.getAd(mAdUnit, mAdSizes, mIsPrecacheInterstitial);
        // An interstitial returns null because its view is shown in AdInterstitialActivity from
        // AdDidLoad, not placed by the caller.
        if (!mIsInterstitial)
        {
            return mAdView;
        }
        else
        {
            return null;
        }
    }

    public View precacheAd()
    {
        return getNewAd();
    }

    public void setAdaptorListener(IBurstlyAdaptorListener listener)
    {
        // A null listener is only logged and is still stored; the event callbacks and
        // startInterstitial call it without checking.
        if (listener == null)
        {
            LOG.w(TAG, "IBurstlyAdaptorListener should not be null.");
        }
        mAdaptorListener = listener;
    }

    public String getNetworkName()
    {
        return mAdaptorName;
    }

    public BurstlyAdType getAdType()
    {
        if (mIsInterstitial)
        {
            return IBurstlyAdaptor.BurstlyAdType.INTERSTITIAL_AD_TYPE;
        }
        else
        {
            return IBurstlyAdaptor.BurstlyAdType.BANNER_AD_TYPE;
        }
    }

    public boolean supports(String param)
    {
        return true;
    }

    public void precacheInterstitialAd()
    {
        getNewAd();
        // Set after getNewAd because getNewAd resets it to false; when the load arrives, AdDidLoad
        // then reports didLoad instead of opening the activity.
        mIsPrecacheInterstitial = true;
    }

    public void showPrecachedInterstitialAd()
    {
        // mAdView is null only after destroy; otherwise the view loaded by precacheInterstitialAd
        // is launched, subject to the one-at-a-time check.
        if (mAdView != null)
        {
            startInterstitial(this);
        }
        else
        {
            mAdaptorListener.failedToLoad(mAdaptorName, true, "No precached ad.");
        }
    }

    protected void checkParameters(final Map<String, ?> adParameters) throws IllegalArgumentException
    {
        // Missing keys read as null, and a non-String value throws ClassCastException at its cast.
        // For example, {adUnit: "u"} passes for an interstitial, which never reads adSizes, but
        // throws IllegalArgumentException for a banner.
        mAdUnit = (String) adParameters.get("adUnit");
        if (!mIsInterstitial)
        {
            mAdSizes = (String) adParameters.get("adSizes");
        }
        if (mAdSizes == null && !mIsInterstitial)
        {
            throw new IllegalArgumentException("AdSizes are required if not interstitial");
        }
        mExtraData = (String) adParameters.get("creatives");
        mImageBase = (String) adParameters.get("imagebase");
    }

    // IAdAdaptorEvent implementation ------------------------

    public void stop()
    {
        // The null check lets stop be called after destroy without failing.
        if (mAdView != null)
        {
            mAdView.Stop();
        }
    }

    /**
     * Reports the adaptor's own type rather than the isInterstitial argument that the AdView
     * passes in.
     */
    @Override
    public void AdWasClicked(String adUnit, boolean isInterstitial)
    {
        mAdaptorListener.adWasClicked(getNetworkName(), mIsInterstitial);
    }

    @Override
    public void AdDidLoad(String adUnit, boolean isInterstitial)
    {
        // Banners and precached interstitials only report the load; an interstitial requested
        // through getNewAd is launched at once, and startInterstitial reports didLoad or
        // failedToLoad itself.
        if (!mIsInterstitial || mIsPrecacheInterstitial)
        {
            LOG.i(TAG, "Loaded ad.");
            mAdaptorListener.didLoad(getNetworkName(), mIsInterstitial);
        }
        else
        {
            startInterstitial(this);
        }
    }

    /**
     * Unlike AdWasClicked, this passes the AdView's isInterstitial argument straight through.
     */
    @Override
    public void AdFailedToLoad(String adUnit, boolean isInterstitial, String error) {
        mAdaptorListener.failedToLoad(getNetworkName(), isInterstitial, error);
    }
}
