package com.fenrevel.dragonform;

/**
 * Adds nothing of its own; behaviour comes entirely from UnityPlayerNativeActivity.
 */
public class UnityPlayerActivity 
	extends UnityPlayerNativeActivity{


}
