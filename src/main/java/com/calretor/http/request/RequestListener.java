package com.calretor.http.request;

/**
 * The reply to a request sent through RequestManager: actionID 1 with the reply body, or 0 with
 * the failure.
 */
public interface RequestListener {
    void onRequestResult(String apiName, int actionID, String json);
}
