package com.mivelix.mobileads.data;

/**
 * One cookie of a request. RequestData.Request clones each of its holders.
 */
public class CookieHolder implements Cloneable {

    @Override
    public CookieHolder clone() {
        try {
            return (CookieHolder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
