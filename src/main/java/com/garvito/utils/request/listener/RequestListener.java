package com.garvito.utils.request.listener;

/**
 * The answer to a RequestUtils request, on the main thread.
 */
public interface RequestListener {
    /**
     * HTTP 200, with the response body.
     */
    void onSuccess(String response);

    /**
     * Any other status, or -1 with the error message when the request could not be made.
     */
    void onFail(int statusCode, String errorMessage);
}
