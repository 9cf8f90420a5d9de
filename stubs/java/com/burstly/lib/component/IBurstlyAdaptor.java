// Stand-in for the Burstly mediation SDK's adaptor interface (not on any registry): only the
// members that com.mivelix.burstlyadapter implements and the SDK calls.
package com.burstly.lib.component;

import android.view.View;

import java.util.Map;

public interface IBurstlyAdaptor {

	enum BurstlyAdType {
		BANNER_AD_TYPE, INTERSTITIAL_AD_TYPE
	}

	enum TransactionCode {
		CODE_SUCCESS, CODE_FAILED, CODE_CANCELLED
	}

	void setAdaptorListener(IBurstlyAdaptorListener listener);

	BurstlyAdType getAdType();

	void startTransaction(Map<String, ?> params) throws IllegalArgumentException;

	void endTransaction(TransactionCode code);

	View getNewAd();

	View precacheAd();

	void precacheInterstitialAd();

	void showPrecachedInterstitialAd();

	void startViewSession();

	void endViewSession();

	boolean supports(String action);

	String getNetworkName();

	void stop();

	void pause();

	void resume();

	void destroy();
}
