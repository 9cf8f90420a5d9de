// Stand-in for the Burstly Unity plug-in's activity (not on any registry): the game's main
// activity, a plain Activity here.
package com.burstly.plugins;

import android.app.Activity;

public class BurstlyPluginActivity extends Activity {
}
