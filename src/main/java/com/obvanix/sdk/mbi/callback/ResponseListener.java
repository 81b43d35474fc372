package com.obvanix.sdk.mbi.callback;

/**
 * Result of an HttpRequest: error is null on success and responseObj holds the response body.
 */
public interface ResponseListener {

    /**
     * responseObj is null whenever error is set.
     */
    void onResponse(Object responseObj, Exception error);
}
