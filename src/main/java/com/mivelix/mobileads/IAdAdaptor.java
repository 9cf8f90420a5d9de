package com.mivelix.mobileads;

import android.view.View;

import java.util.Map;

public interface IAdAdaptor {
  
  /**
   * Each action carries the string code that supports(String) is queried with. Pass getCode(), not
   * name().
   */
  public static enum AdaptorAction {
    PRECACHE_INTERSTITIAL("precacheInterstitial");
    
    private final String mCode;
    private AdaptorAction(String code) {
      this.mCode = code;
    }
    
    public String getCode() {
      return this.mCode;
    }
  }
  
  /**
   * Success is 0 and both other outcomes are negative, so any value below zero ends a transaction
   * unsuccessfully.
   */
  public static enum TransactionCode {
    CODE_SUCCESS(0), CODE_FAILED(-1), CODE_CANCELLED(-2);
    
    private final int mCode;
    private TransactionCode(int code) {
      this.mCode = code;
    }
    
    public int getCode() {
      return this.mCode;
    }
  }
  
  /**
   * UNKNOWN_AD_TYPE uses -1 so it never collides with the real types 0 and 1.
   */
  public static enum BurstlyAdType {
    BANNER_AD_TYPE(0), INTERSTITIAL_AD_TYPE(1), UNKNOWN_AD_TYPE(-1);

    private final int mCode;

    private BurstlyAdType(int code) {
      mCode = code;
    }

    public int getCode() {
      return mCode;
    }
  }
  
	/**
	 * Sets a listener to begin receiving success/failure callbacks.
	 * 
	 * @param listener
	 */
	void setAdaptorListener(IAdAdaptorListener listener);

	/**
   * Retrieve ad type supported by adaptor
   */
  BurstlyAdType getAdType();
	
	/**
	 * Start an asynchronous transaction so the ad network populates a view.
	 * View is returned via getNewAd().
	 */
	void startTransaction(Map<String, ?> clientTransactionParams) throws IllegalArgumentException;

	/**
	 * Ends the current transaction with the given code.
	 */
	void endTransaction(TransactionCode tCode);

	/**
	 * Returns the view populated by the transaction begun with startTransaction.
	 */
	View getNewAd();

	void stop();

	/**
	 * To be called when asset or preloaded is of immediate interest.
	 */
	void startViewSession();

	/**
	 * To be called when asset or preloaded is no longer needed
	 */
	void endViewSession();

	/**
	 * This will tell Adapters to display the precached Ad. 
	 */
	void showPrecachedInterstitialAd();

	/**
   * This will tell Adapters to precache Interstitial Ad. 
   */
	void precacheInterstitialAd();

	/**
	 * Whether or not the object supports the specified operation
	 * 
	 * @param action
	 * @see AdaptorAction
	 * @return true if operation is supported, false otherwise.
	 */
	boolean supports(String action);

	/**
	 * Retrieve the name of the network that is being adapted
	 * 
	 * @return The name of the network being adapted
	 */
	String getNetworkName();

	/**
   * @return The precached ad view (if any)
   */
  View precacheAd();

	void destroy();

	/**
	 * To be called when media should be paused
	 */
  void pause();

  /**
   * To be called when media is should be resumed
   */
  void resume();
}
