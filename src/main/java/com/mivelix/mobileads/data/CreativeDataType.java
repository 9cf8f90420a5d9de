/*
 * Lists creative kinds, each paired with a fixed integer code that getCreativeDataType returns;
 * the codes skip 3.
 */
package com.mivelix.mobileads.data;

public enum CreativeDataType {
    Text(1),
    Image(2),
    Client(4),
    Script(5),
    Feed(6),
    Video(7),
    Redirect(8);

    private int mCreativeDataType;

    CreativeDataType(int creativeDataType) {
        mCreativeDataType = creativeDataType;
    }

    public int getCreativeDataType() {
        return mCreativeDataType;
    }
}
