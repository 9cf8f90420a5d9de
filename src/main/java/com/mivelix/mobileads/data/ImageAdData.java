/*
 * Image ad: an ad with a destination, plus the URL of its image.
 */
package com.mivelix.mobileads.data;

public class ImageAdData extends AdDataWithDestination {
    public String imageUrl;
}
