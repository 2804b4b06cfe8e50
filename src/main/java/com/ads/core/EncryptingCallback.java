/*
 * Passes the fetched id through AdIdUtils.encrypt before forwarding it, so a null id or a failed
 * encryption reaches the wrapped callback as null.
 */
package com.ads.core;

final class EncryptingCallback implements AdIdUtils.IdCallback {
    final AdIdUtils.IdCallback callback;

    EncryptingCallback(AdIdUtils.IdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onIdFetched(String advertisingId) {
        callback.onIdFetched(AdIdUtils.encrypt(advertisingId));
    }
}
