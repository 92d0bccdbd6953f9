/*
 * Receives either the server's reply or the exception that stopped the request.
 */
package com.ralreza.prototype.network;

/** Runs on a background thread; cacheKey is the request's path. */
public interface NetCallback {
    void onSuccess(int code, String msg, byte[] data, String cacheKey);

    void onFailure(Exception e);
}
