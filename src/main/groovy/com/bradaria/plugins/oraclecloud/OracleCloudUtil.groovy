/*
 * Reads a private key from key storage as text and reports any failure as an
 * IllegalArgumentException.
 */
package com.bradaria.plugins.oraclecloud

import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree

class OracleCloudUtil{
    public static String getKeyFromKeyStorage(String path, KeyStorageTree storage){
        try {
            // The key bytes are decoded with the platform default charset.
            return new String(storage.readPrivateKey(path))

        } catch (Exception e){
            // Only the message is kept; the original exception is not attached as the cause.
            throw new IllegalArgumentException("error accessing key storage: "+e.getMessage())
        }

    }
}
