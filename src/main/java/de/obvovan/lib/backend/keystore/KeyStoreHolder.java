/*
 * Declares one accessor whose return type is a java.security KeyStore.
 */
package de.obvovan.lib.backend.keystore;

import java.security.KeyStore;

public class KeyStoreHolder {

    public KeyStore getKeyStore(){
        throw null;
    }
}
