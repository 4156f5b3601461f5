package com.calretor.api.request;

/**
 * The JSON reply to a material-server method: actionID 1 with the reply, anything else a failure.
 */
public interface RequestCallback {
    void onJsonResult(String method, int actionID, String json);
}
