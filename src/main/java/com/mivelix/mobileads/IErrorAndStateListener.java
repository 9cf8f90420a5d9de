package com.mivelix.mobileads;

/**
 * Lets objects other than the AdView report its state and its last LastAdError value.
 */
public interface IErrorAndStateListener {

  /**
   * Allows a non-AdView object to communicate the AdView's state.
   * 
   * @param state
   *            The state to set.
   */
  void setAdViewState(AdViewState state);

  /**
   * Allows a non-AdView object to communicate the AdView's last
   * error.
   *
   * @param error
   *            The error to set.
   */
  void setLastError(LastAdError error);

}
