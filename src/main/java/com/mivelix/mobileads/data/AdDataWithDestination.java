/*
 * Extends AdData with a destination URL and the category of that destination.
 */
package com.mivelix.mobileads.data;

public class AdDataWithDestination extends AdData {
    public String destinationUrl;
    public DestinationType destinationType;
}
