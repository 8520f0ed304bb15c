/*
 * Two-way result callback: onSuccess takes the response string, and onError takes a VolleyError.
 */
package com.dalvidex.gzb.volley;

import com.android.volley.VolleyError;

public interface VolleyResultCallback {

    void onSuccess(String response);

    void onError(VolleyError error);
}
