package com.mivelix.mobileads;

import android.util.AttributeSet;

import com.mivelix.mobileads.data.ResponseBean;

import java.util.List;
import java.util.Map;

/**
 * All controllers in Componenet queue or adviewcontroller will 
 * implement this...
 */
public interface IAdaptorController {

    /**
     * Queue results arrive through IComponentQueueLifecycleListener. successToshow still receives
     * a list of FailedItem, so a successful queue may have skipped components.
     * startAutorefreshByParam gives the shortest completion delay in milliseconds. start, stop,
     * pause, resume and destroy share their names with IAdAdaptor methods; the adaptor behind this
     * controller is reachable through getAdaptor.
     */
    public void start();

    public void stop();

    public void pause();

    public void resume();

    public void destroy();

    /**
     * To be called when @see AdViewController is set to the AdView object.
     * 
     * @param adView
     *            parent AdView object.
     */
    public void setParent(AdView adView);

    /**
     * Initialize XMLAttributes
     * 
     * @param attrs
     *            AttributeSet of the AdView
     */
    public void setXMLAttributes(AttributeSet attrs);

    /**
     * Sets the listener for component queue lifecycle callbacks.
     * 
     * @param listener
     */
    public void setLifeCycleListener(IComponentQueueLifecycleListener listener);

    /**
     * showComponent and hideComponent omit the public keyword but are still public, as every
     * interface member is.
     */
    void showComponent();
    
  void hideComponent();
    /**
     * Load any precached ad
     */
    public void showPrecachedAd();

    /**
     * Sets client custom transaction params
     * 
     * @param params
     */
    public void setClientTargetParams(Map<String, String> params);

    /**
     * Get the related Ad View Id
     */
    public String getViewId();
    
    /**
     * Get current response data
     */
    public ResponseBean.ResponseData getCurrentAdData();

    /**
     * Retrieve the name of the network that is being adapted
     * 
     * @return The name of the network being adapted
     */
    public String getNetworkName();

    /**
     * @return IAdAdaptor
     */
    public IAdAdaptor getAdaptor();

    /**
     * Performs the click action.
     */
    public void click();
    
    /**
     * isPrefetchRequest - boolean value <br/>
     * true if the controller is used for a prefetch request.
     * 
     * @return boolean
     */
    public boolean isPrefetchRequest();
    
    /**
     * @param adLisener
     */
    void setAdListener(IAdListener adListener);
    
    /**
     * Helper method to fetch @see IAdListener to trigger Impression events from Nested Functionality
     */
    public IAdListener getAdListener();

    /**
     * Mark true if instance are used for - PreCache
     * @param value
     */
    void setPrefetchedRequest(boolean value);

    /**
     * @param responseSaver
     */
    void setResponseSaver(ResponseSaver<ResponseBean> responseSaver);
    
    /**
     * Interface providing the callbacks for component queue.
     */
    public interface IComponentQueueLifecycleListener {
        /**
         * Callback for the successful queue completion.
         */
        void successToshow(List<FailedItem> failedList);

        /**
         * Callback for the complete queue completion with some failed
         * components.
         * 
         * @param failedComponents
         *            List of failed components.
         */
        void failedToShow(List<FailedItem> failedComponents);

        /**
         * Callback to notify queue that auto refresh can be restarted.
         * 
         * @param delayInMillis
         *            Minimal delay for the completion callback to any of the
         *            components in queue.
         */
        void startAutorefreshByParam(int delayInMillis);
    }
}
