/*
 * Callback that NetworkStateChecker.sendData invokes with each parsed JSON reply.
 */
package com.example.ppetrov.upfleet;

import org.json.JSONException;
import org.json.JSONObject;

interface OnHttpExecutedFinished {
    void call(JSONObject json) throws JSONException;
}
