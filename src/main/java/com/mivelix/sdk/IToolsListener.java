/*
 * Callback for install and update events. Install calls onInstall only when it creates a new
 * install uid.
 */
package com.mivelix.sdk;

import com.mivelix.sdk.callbackevents.InstallEvent;
import com.mivelix.sdk.callbackevents.UpdateEvent;

public interface IToolsListener {

	void onUpdate(UpdateEvent event);
	void onInstall(InstallEvent event);
}
