/*
 * Declares one no-argument method, setValidCookies, which RequestData implements.
 */
package com.mivelix.mobileads.data;

public interface ICookieRequest {
    void setValidCookies();
}
