/*
 * Empty activity; every behavior comes from the platform Activity class.
 */
package com.fensavik.app;

import android.app.Activity;

public class AutomaticPhotoActivity extends Activity {
}
