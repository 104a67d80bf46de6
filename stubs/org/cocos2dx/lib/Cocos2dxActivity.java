// Stand-in for the Cocos2d-x engine's activity, which is not part of this project: a plain
// Activity, so that the wrappers that extend it run under Robolectric.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Unlike the engine's activity, this one sets up no GL surface view and loads no native library in
 * onCreate.
 */
public class Cocos2dxActivity extends Activity {
}
