/* Stand-in for the host's API: the host's key storage. */
package com.dtolabs.bradaria.core.storage.keys

interface KeyStorageTree {
    byte[] readPrivateKey(String path)
}
