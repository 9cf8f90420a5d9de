/*
 * Receives a broadcast carrying a "referrer" extra and stores it in the "AnalyticsInstall"
 * preferences under INSTALL_REFERRER_KEY. Tools.startSession later reads it from there and passes
 * it to the update and install processing.
 */
package com.mivelix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.SharedPreferenceHelper;

public class MarketReferralReceiver extends BroadcastReceiver {

    private static Logger LOG = Logger.getInstance();
    
	@Override
	public void onReceive(Context context, Intent intent) {

		String extra = null;
		try {
			extra = intent.getStringExtra("referrer");
			// A missing extra and a failed read are stored as distinct placeholder strings.
			// Because of this, extra is never null at the equals check.
			if (extra == null) {
				extra = "null_referrer_found";
			}
		} catch (Exception e) {
			extra = "exception_found_retrieving_referrer";
		}

        LOG.i(Tools.TAG, "referrer: "+extra);

		Context appContext = context.getApplicationContext();

		if (!extra.equals("")) {
			SharedPreferenceHelper.saveString(appContext, Install.INSTALL_DATA,
					Install.INSTALL_REFERRER_KEY, extra);
		}

	}
}
