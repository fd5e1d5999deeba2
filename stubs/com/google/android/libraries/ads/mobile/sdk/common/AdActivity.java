package com.google.android.libraries.ads.mobile.sdk.common;

import android.app.Activity;

/**
 * Stand-in for the ads SDK's full-screen ad activity (the SDK is not served): the class the ads
 * initialisation is told to use; this build shows no ads in it.
 */
public class AdActivity extends Activity {
}
