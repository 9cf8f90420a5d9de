package com.mivelix.mobileads.data;

/**
 * A script creative; data holds the script as given.
 */
public class ScriptAdData extends AdData {
    public String data;
}
