/*
 * Callback that receives a map from string keys to JSONObject values.
 */
package com.fensavik.app.library.interfaces;

import java.util.Map;

import org.json.JSONObject;

public interface AsyncJsonReceiver {
    public void onReceivedMap(Map<String, JSONObject> jsonMap);
}
