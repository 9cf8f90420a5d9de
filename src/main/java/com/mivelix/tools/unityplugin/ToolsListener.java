/*
 * Turns SDK install and update events into comma-separated key=value strings, with t=i or t=u
 * first, and passes them to ToolsWrapper for delivery to Unity.
 */
package com.mivelix.tools.unityplugin;

import com.mivelix.sdk.IToolsListener;
import com.mivelix.sdk.Utils;
import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.callbackevents.UpdateEvent;

public class ToolsListener implements IToolsListener {

	public void onInstall(InstallEvent event) {
		
        // Only the installer package and referrer go through Utils.encodeDataValues; the uid and
        // package name are appended as they are.
        ToolsWrapper.sendOnInstallCallback(
        		"t=i"
        		+ WrappedKey("iu")	+ event.mInstallUid
        		+ WrappedKey("pn")	+ event.mPackageName
        		+ WrappedKey("ipn")	+ Utils.encodeDataValues(event.mInstallerPackageName)
        		+ WrappedKey("ref")	+ Utils.encodeDataValues(event.mReferrer)
        );
		
	}


	public void onUpdate(UpdateEvent event) {

		ToolsWrapper.sendOnUpdateCallback(
				"t=u"
        		+ WrappedKey("av")	+ event.mAppVersionCode
        		+ WrappedKey("avp")	+ event.mAppVersionCodePrevious
        		+ WrappedKey("ipn")	+ Utils.encodeDataValues(event.mInstallerPackageName)
        		+ WrappedKey("ref")	+ Utils.encodeDataValues(event.mReferrer)
        );
	}

	
	/**
	 * Supplies the separator and the key prefix, so WrappedKey("pn") yields ",pn=".
	 */
	protected String WrappedKey(String key) {
		return "," + key + "=";
	}
	
}
