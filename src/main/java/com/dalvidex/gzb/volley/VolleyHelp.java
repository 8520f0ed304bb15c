/*
 * Sends a form POST through Volley using the values a VolleyHandle supplies, and routes the reply
 * body or error back into the same handle. startPostSubmit first notifies the handle, then creates
 * the shared queue if it does not exist yet. It then builds a StringRequest that reads its params
 * and headers from the handle when Volley asks for them, and enqueues it. The handle's result
 * callbacks arrive later, after startPostSubmit has returned.
 */
package com.dalvidex.gzb.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class VolleyHelp {

    /** One queue for every submit, made on the first with the application context. */
    private static RequestQueue mRequestQueue;

    public static void startPostSubmit(final VolleyHandle volleyHandle) {
        volleyHandle.onStartSubmit();
        if (mRequestQueue == null) {
            // The queue is static and outlives any Activity passed in, so it must not hold that
            // Activity.
            mRequestQueue = Volley.newRequestQueue(volleyHandle.getContext().getApplicationContext());
        }
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                volleyHandle.onResponse(response);
            }
        };
        StringRequest mRequest = new StringRequest(
                Request.Method.POST,
                volleyHandle.getUrl(),
                responseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyHandle.onErrorResponse(error);
                    }
                }
        ) {
            // Volley calls this while building the request body, so the handle's map is read at
            // send time, not when startPostSubmit runs.
            @Override
            protected Map<String, String> getParams() {
                return volleyHandle.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return volleyHandle.getHeaders();
            }
        };
        mRequestQueue.add(mRequest);
    }
}
