/*
 * Builds script creative data through a replaceable static factory, so a subclass installed with
 * setInstance changes what createScriptAdData returns.
 */
package com.mivelix.mobileads;

import com.mivelix.mobileads.data.CreativeDataType;
import com.mivelix.mobileads.data.ScriptAdData;

public class ScriptAdDataFactory {
    
    public static void setInstance(ScriptAdDataFactory instance) {
        ScriptAdDataFactory.instance = instance;
    }
    
    protected static ScriptAdDataFactory instance = new ScriptAdDataFactory();

    public static ScriptAdData createScriptAdData(String data) {
        return instance.internalCreateScriptAdData(data);
    }

    protected ScriptAdData internalCreateScriptAdData(String data) {
        // Each call yields a new object tagged Script holding the given data as is.
        ScriptAdData scriptAdData = new ScriptAdData();
        scriptAdData.creativeDataType = CreativeDataType.Script;
        scriptAdData.data = data;
        return scriptAdData;
    }
}
