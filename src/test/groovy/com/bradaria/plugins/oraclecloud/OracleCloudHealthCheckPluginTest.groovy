package com.bradaria.plugins.oraclecloud

import com.bradaria.rundeckpro.nodehealth.plugins.NodeHealthPlugin.NodeHealth
import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.oracle.bmc.model.BmcException
import com.sun.net.httpserver.HttpsServer
import org.bradaria.app.spi.Services
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import standin.ComputeApiStandIn

import java.security.KeyPairGenerator

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertThrows

class OracleCloudHealthCheckPluginTest {
    static HttpsServer computeApi
    static String pem

    @BeforeClass
    static void startComputeApi() {
        // the port that OCI_REGION_METADATA names in the pom's surefire settings
        computeApi = ComputeApiStandIn.start(8444, new File("stubs/instances.properties"))
        byte[] key = KeyPairGenerator.getInstance("RSA").tap { initialize(2048) }.generateKeyPair().private.encoded
        pem = "-----BEGIN PRIVATE KEY-----\n${Base64.mimeEncoder.encodeToString(key)}\n-----END PRIVATE KEY-----\n"
    }

    @AfterClass
    static void stopComputeApi() {
        computeApi.stop(0)
    }

    OracleCloudHealthCheckPlugin plugin = new OracleCloudHealthCheckPlugin(tenantId: "ocid1.tenancy.oc0..test",
            userId: "ocid1.user.oc0..test", fingerprint: "aa:bb", pemFilePath: "keys/test.pem", defaultRegion: "local-1")

    NodeHealth check(String id, KeyStorageTree keyStorage = { String path -> pem.bytes } as KeyStorageTree) {
        Services services = { Class type -> type == KeyStorageTree ? keyStorage : null } as Services
        plugin.getNodeHealth("test", { -> id == null ? [:] : [id: id] } as INodeEntry, services)
    }

    @Test
    void runningInstanceIsHealthyAndOthersUnhealthy() {
        NodeHealth running = check("ocid1.instance.oc0.local-1.running")
        assertEquals("HEALTHY", running.state)
        assertEquals([status: "RUNNING"], running.info)

        NodeHealth stopped = check("ocid1.instance.oc0.local-1.stopped")
        assertEquals("UNHEALTHY", stopped.state)
        assertEquals([status: "STOPPED"], stopped.info)
    }

    @Test
    void errorPaths() {
        NodeHealth noId = check(null)
        assertEquals("UNKNOWN", noId.state)
        assertEquals("node doesn't have ID attribute", noId.message)

        NodeHealth noKey = check("ocid1.instance.oc0.local-1.running", { String path ->
            throw new IllegalStateException("no key at $path")
        } as KeyStorageTree)
        assertEquals("UNKNOWN", noKey.state)
        assertEquals("error accessing key storage: no key at keys/test.pem", noKey.message)

        BmcException notFound = assertThrows(BmcException) { check("ocid1.instance.oc0.local-1.unlisted") }
        assertEquals(404, notFound.statusCode)
        assertEquals("NotAuthorizedOrNotFound", notFound.serviceCode)
    }
}
