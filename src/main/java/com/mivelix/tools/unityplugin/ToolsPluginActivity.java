/*
 * Hooks ToolsWrapper into the activity lifecycle: it sets the wrapper up in onCreate and forwards
 * resume, pause and destroy to the SDK's ActivityManager.
 */
package com.mivelix.tools.unityplugin;

import android.os.Bundle;

import com.burstly.plugins.BurstlyPluginActivity;

public class ToolsPluginActivity extends BurstlyPluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init must come before createViewLayout, which builds its layout from the stored
        // activity.
        ToolsWrapper.init(this);
        ToolsWrapper.createViewLayout();

    }
    
    @Override
    public void onResume() {
    	
    	ToolsWrapper.onResumeActivity(this);
        super.onResume();
    }

    @Override
    public void onPause() {

    	ToolsWrapper.onPauseActivity(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	
    	ToolsWrapper.onDestroyActivity(this);
        super.onDestroy();
    }


}
