/*
 * Builds banner-type AdAdaptor instances for Burstly from a creation map that holds the context,
 * view id and adaptor name under the keys below. A null map is only logged and yields null.
 * Missing keys reach the constructor as null, and a value of the wrong type throws
 * ClassCastException at its cast. initialize and destroy only log.
 */
package com.mivelix.burstlyadapter;

import android.content.Context;

import com.mivelix.sdk.utils.Logger;
import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.feature.networks.IAdaptorFactory;

import java.util.Map;

public class
BannerAdaptorFactory
    implements IAdaptorFactory
{
    private static Logger LOG = Logger.getInstance();

    private final static String ADAPTOR_NAME = "adaptorName";
    private final static String VIEW_ID = "viewId";
    private final static String CONTEXT = "context";

    public void initialize(final Map<String, ?> initializationParameters) throws IllegalArgumentException
    {
        LOG.i(AdAdaptor.TAG, "Initialization called");
    }

    public IBurstlyAdaptor createAdaptor(final Map<String, ?> creationParameters)
    {
        AdAdaptor result = null;
        if (creationParameters != null)
        {
            Context context = (Context)creationParameters.get(CONTEXT);
            String viewId = (String)creationParameters.get(VIEW_ID);
            String adaptorName = (String)creationParameters.get(ADAPTOR_NAME);
            // false makes the adaptor a banner, so it requires adSizes and getNewAd returns its
            // view.
            result = new AdAdaptor(context, viewId, adaptorName, false);
        }
        else
        {
            LOG.i(AdAdaptor.TAG, "Adaptor creation parameters cannot be null");
        }
        return result;
    }

    public void destroy()
    {
        LOG.i(AdAdaptor.TAG, "Factory destroyed.");
    }
}
