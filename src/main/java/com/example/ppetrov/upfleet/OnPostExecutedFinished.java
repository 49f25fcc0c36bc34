/*
 * Callback handing a raw response string to code that may throw JSONException.
 */
package com.example.ppetrov.upfleet;

import org.json.JSONException;

interface OnPostExecutedFinished {
    void call(String response) throws JSONException;
}
