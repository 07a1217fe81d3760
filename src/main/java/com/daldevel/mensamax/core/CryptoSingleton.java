/*
 * Hands out one shared Crypto instance, created lazily on the first getInstance call through the
 * holder-class idiom.
 */
package com.daldevel.mensamax.core;

import com.daldevel.mensamax.serverConnection.Crypto;

public class CryptoSingleton {

    private CryptoSingleton(){}

    public static Crypto getInstance() {
        return CryptoSingleton.InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        static final Crypto INSTANCE = new Crypto("CRYPTO_KEY_PLACEHOLDER");
    }
}
