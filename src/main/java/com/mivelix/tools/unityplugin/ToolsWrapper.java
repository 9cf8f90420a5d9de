/*
 * Static bridge between Unity scripts and the SDK. init stores the activity and registers a
 * ToolsListener, and createViewLayout adds a full-screen layout; both must run before the public
 * calls, which check this with isPluginInitialised. SDK calls and Unity messages are posted with
 * runOnUiThread so they run on the activity's UI thread. Results reach Unity through
 * UnitySendMessage, using the game object names set by the two setter methods; while a name is
 * null, matching messages are dropped.
 */
package com.mivelix.tools.unityplugin;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivelix.sdk.ActivityManager;
import com.mivelix.sdk.Score;
import com.mivelix.sdk.Tools;
import com.mivelix.sdk.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class ToolsWrapper {

	/**
	 * Each event code is a distinct power of two and is sent to Unity as a decimal number after
	 * the placement name.
	 */
	public enum ToolsEvent {
	  		ToolsEventSucceeded(1),
		    ToolsEventFailed(2),
		    ToolsEventTakeoverFullscreen(4),
		    ToolsEventDismissFullscreen(8),
		    ToolsEventHidden(16),
		    ToolsEventShown(32),
		    ToolsEventCached(64),
		    ToolsEventClicked(128);
		
	    private int mEventCode;
	    
	    ToolsEvent(int pEventCode) {
	    	mEventCode = pEventCode;
	    }
	    
	    public int getEventCode() {
	    	return mEventCode;
	    }
	};

	private static Activity mActivity;
	private static String mCallbackGameObjectName;
	private static String mOnInstallCallbackGameObjectName;
	private static ToolsListener mToolsListener;

	private static RelativeLayout mBaseLayout;

	private static HashMap<String, View> mToolsViewHashMap;
	/**
	 * Set to true for a placement name when a ToolsEventCached callback passes through
	 * sendCallback.
	 */
	private static HashMap<String, Boolean> mToolsViewCachedHashMap;

	
	public static void init(Activity aActivity) {

		mActivity = aActivity;
		
		// Calling init again replaces both maps, so earlier entries are lost.
		mToolsViewHashMap = new HashMap<String, View>();
		mToolsViewCachedHashMap = new HashMap<String, Boolean>();
		
		Log.d(Tools.TAG, "init()");

		mToolsListener = new ToolsListener();

		// The listener is registered before Tools.init, so it is already in place when init runs.
		Tools.setListener(mToolsListener);
		
		Tools.init(mActivity);
		

		String dump = Utils.ReadCPUinfo();
	
		Log.d(Tools.TAG, Tools.SDK_VERSION_NAME);
		Log.d(Tools.TAG, dump);
		

	}
	
	public static void createViewLayout() {
        mBaseLayout = new RelativeLayout(mActivity);

        // Both dimensions are FILL_PARENT, so the layout covers the whole content area;
        // addContentView places it on top of the existing content view.
        mBaseLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        RelativeLayout.LayoutParams toolsLayout = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);        
		mActivity.addContentView(mBaseLayout, toolsLayout);
	}
	

	public static void onPauseActivity(Activity activity) {
		ActivityManager.onPauseActivity(activity);
	}


	public static void onResumeActivity(Activity activity) {
		ActivityManager.onResumeActivity(activity);
	}

	
	public static void onDestroyActivity(Activity activity) {
		ActivityManager.onDestroyActivity(activity);
	}

	
	/**
	 * Logs and returns false at the first missing step, checking the activity before the layout.
	 */
	private static boolean isPluginInitialised() {
		
		if (mActivity == null) {
			Log.e(Tools.TAG, "FATAL ERROR: The plugin has not been initialised with your main activity. ToolsWrapper.init(Activity aActivity) MUST be called first.");
			return false;
		}
		
		if (mBaseLayout == null) {
			Log.e(Tools.TAG, "FATAL ERROR: The view layout for the plugin has not been created. ToolsWrapper.createViewLayout() MUST be called first.");
			return false;
		}
		
		return true;
	}

	
	public static void addUnityData(final String deviceUniqueIdentifier, final String operatingSystem, final String unityVersion) {
		
		if (!isPluginInitialised()) {
			return;
		}
		
		// The arguments are final locals so that the posted Runnable can pass them to the SDK
		// later, on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Tools.addUnityData(deviceUniqueIdentifier, operatingSystem, unityVersion);
			}
		});
	}

	
	public static void startSession(final String apiKey, final String secret) {
		
		if (!isPluginInitialised()) {
			return;
		}
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Tools.startSession(apiKey, secret);
			}
		});
	}


	public static void sendScore(final int game, final String userName,final long valueMajor, final long valueMinor,final int mode) {
		
		if (!isPluginInitialised()) {
			return;
		}
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Score.send(game, userName, valueMajor, valueMinor, mode);
			}
		});
	}
	
	
	/**
	 * If this is called before setup, the name is ignored and callbacks stay off until it is set
	 * again.
	 */
	public static void setCallbackGameObjectName(String callbackGameObjectName) {
		
		if (!isPluginInitialised()) {
			return;
		}
		
		mCallbackGameObjectName = callbackGameObjectName;
	}

	
	public static void setOnInstallCallback(String callbackGameObjectName) {
		
		if (!isPluginInitialised()) {
			return;
		}
		
		mOnInstallCallbackGameObjectName = callbackGameObjectName;
	}

	
	/**
	 * Needs init to have run first, since it posts through mActivity and writes the cached map
	 * directly.
	 */
	protected static void sendCallback(final String placementName, final ToolsEvent callbackEvent) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (callbackEvent == ToolsEvent.ToolsEventCached) {
					// The cached flag is recorded even when no callback game object is set.
					mToolsViewCachedHashMap.put(placementName, true);
				}
				
				if (mCallbackGameObjectName == null) {
					return;
				}

				// A placement named main that was cached sends main|64 to the ToolsCallback
				// method.
				UnityPlayer.UnitySendMessage(mCallbackGameObjectName, "ToolsCallback", placementName + "|" + callbackEvent.getEventCode());
			}
		});
	}

	
	protected static void sendOnInstallCallback(final String pInstallData) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Install data that arrives before setOnInstallCallback is dropped, not queued.
				if (mOnInstallCallbackGameObjectName == null) {
					return;
				}
			  Log.d(Tools.TAG, "Sent message to unity:" + pInstallData);
			  
				UnityPlayer.UnitySendMessage(mOnInstallCallbackGameObjectName, "OnInstallCallback", pInstallData);
			}
		});
	}

	// Update events go to the same game object that was registered for install callbacks.
	protected static void sendOnUpdateCallback(final String pUpdateData) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
    	  if (mOnInstallCallbackGameObjectName == null) {
    		  return;
    	  }
         
    	  Log.d(Tools.TAG, "Sent message to unity:" + pUpdateData);
         
    	  UnityPlayer.UnitySendMessage(mOnInstallCallbackGameObjectName, "OnUpdateCallback", pUpdateData);
      	}
		});
	}

}
