package com.mivelix.mobileads;

/**
 * A subset of the IAdAdaptorListener callbacks, covering click, load and failure only, with
 * capitalized method names.
 */
public interface IAdAdaptorEvent {
  
  /**
   * Catches clicks on ads server side.
   */
  public void AdWasClicked(String transactionId, boolean terminatesView);

  
  /**
   * Indicates when adapter has downloaded and is ready to show creative
   */
  public void AdDidLoad(String transactionId, boolean isPrecache);

  
  /**
   * Pass synchronous failures to this function.
   */
  public void AdFailedToLoad(String transactionId, boolean isPrecache, String cause);
}
