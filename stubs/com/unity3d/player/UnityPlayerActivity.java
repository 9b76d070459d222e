/*
 * Stand-in for the Unity engine's UnityPlayerActivity, which hosts the game and is not part of
 * this project. It is a plain Activity: it runs no engine, so MainActivity's own code can start.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
