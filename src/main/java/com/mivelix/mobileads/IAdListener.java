package com.mivelix.mobileads;

/**
 * Unlike IAdAdaptorListener, these callbacks are keyed by a network description rather than a
 * transaction id. Show, hide, expand, collapse and resize come from IAdRichMedia.
 */
public interface IAdListener extends IAdRichMedia {
    /**
     * Catches clicks, either client side or server side.
     */
    public void adNetworkWasClicked(String networkDescription);

    /**
     * The ad was dismissed from full screen.
     */
    public void adNetworkDismissFullScreen(String networkDescription);

    /**
     * The ad was presented as full screen.
     */
    public void adNetworkPresentFullScreen(String networkDescription);

    /**
     * Indicates when ad syndication made it to the point of issuing ad requests
     * - for any network.
     */
    public void attemptingToLoad(String networkDescription);

    /**
     * Indicates when adapter has downloaded creative.
     * 
     * @param loaded
     *            returns the impression has loaded
     */
    public void didLoad(String networkDescription, boolean loaded);

    /**
     * Pass synchronous failures to this function.
     */
    public void failedToLoad(String networkDescription);

    /**
     * Indicates that an ad has been precached.
     */
    public void didPrecacheAd(String networkDescription);

    /**
     * The SDK request has been throttled.
     */
    public void requestThrottled(int secondsRemaining);

    /**
     * Sent when a web request is started.
     */
    public void startRequestToServer();

    /**
     * Sent when response of a request is read/failed.
     */
    public void finishRequestToServer();

    /**
     * Takes no network description, so it reports that nothing could be shown without naming any
     * network.
     */
    public void failedToDisplayAds();
}
