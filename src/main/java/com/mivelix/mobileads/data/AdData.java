/*
 * Base ad record that carries its creative kind in one public field.
 */
package com.mivelix.mobileads.data;

public class AdData {
    public CreativeDataType creativeDataType;
}
