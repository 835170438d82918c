/*
 * Callback that receives a raw ArrayList; the element type is left to implementers.
 */
package com.fensavik.app.library.interfaces;

import java.util.ArrayList;

public interface AsyncArrayListReceiver {
    public void onReceivedArrayList(ArrayList al);
}
