/*
 * Callback that receives a string map; DataSenderService reads its "answer" key.
 */
package com.fensavik.app.library.interfaces;

import java.util.Map;

public interface AsyncMapReceiver {
    public void onReceivedMap(Map<String, String> slurpMap);
}
