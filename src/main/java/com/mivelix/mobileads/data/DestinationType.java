/*
 * Lists destination kinds, each paired with a fixed integer code from getDestinationType; the
 * codes run 0 to 5, then 10.
 */
package com.mivelix.mobileads.data;

public enum DestinationType {
    Unknown(0),
    WebSite(1),
    Store(2),
    Video(3),
    Audio(4),
    Call(5),
    Custom(10);

    private int mDestinationType;

    DestinationType(int destinationType) {
        mDestinationType = destinationType;
    }

    public int getDestinationType() {
        return mDestinationType;
    }
}
