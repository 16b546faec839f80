/*
 * An activity taking all its behaviour unchanged from the Unity native player activity.
 */
package com.fenrevel.dragonform;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity 
	extends UnityPlayerNativeActivity{


}
