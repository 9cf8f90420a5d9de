/*
 * Holds a default ad host and view ID; the private constructor blocks instantiation.
 */
package com.mivelix.mobileads.data;

public class Constants {
    public static final String DEFAULT_AD_HOST = "ads.sample-network.example";
    public static final String DEFAULT_VIEW_ID = "AdViewSingleInstance";

    private Constants() {
    }
}
