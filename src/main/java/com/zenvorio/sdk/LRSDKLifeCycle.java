/*
 * Package-private set of activity lifecycle callbacks that LRSDK implements, so a host activity
 * can forward its own callbacks to the SDK.
 */
package com.zenvorio.sdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * lifecycle functions
 */
interface LRSDKLifeCycle {
    void onCreate( Bundle savedInstanceState );
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onSaveInstanceState( Bundle outState );
    void onStop();
    void onStart();
    void onPause();
    void onResume();
}
