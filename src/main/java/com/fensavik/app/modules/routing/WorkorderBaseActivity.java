/*
 * Base activity giving subclasses closeSoftKeys, which hides the on-screen keyboard using the
 * window token of the view whose id is passed in.
 */
package com.fensavik.app.modules.routing;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class WorkorderBaseActivity extends Activity {

    public void closeSoftKeys(int screenLabel) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((findViewById(screenLabel).getWindowToken()), 0);
    }

}
