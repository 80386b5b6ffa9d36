/*
 * Stand-in for the Oracle Cloud compute API: an HTTPS server on 127.0.0.1 that answers GetInstance
 * with the lifecycle state that a properties file (instance id = state) lists for the id.
 * Usage: ComputeApiStandIn PORT INSTANCES_FILE
 */
package standin

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import java.security.KeyStore

class ComputeApiStandIn {
    static final String PATH = "/20160918/instances/"
    static final char[] PASSWORD = "stand-in".toCharArray()

    static void main(String[] args) {
        start(args[0] as int, new File(args[1]))
    }

    static HttpsServer start(int port, File instancesFile) {
        Properties instances = new Properties()
        instancesFile.withInputStream { instances.load(it) }

        KeyStore keyStore = KeyStore.getInstance("PKCS12")
        new File("stubs/stand-in.p12").withInputStream { keyStore.load(it, PASSWORD) }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.defaultAlgorithm)
        keys.init(keyStore, PASSWORD)
        SSLContext tls = SSLContext.getInstance("TLS")
        tls.init(keys.keyManagers, null, null)

        ObjectMapper json = new ObjectMapper()
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0)
        server.httpsConfigurator = new HttpsConfigurator(tls)
        server.createContext(PATH) { exchange ->
            String id = URLDecoder.decode(exchange.requestURI.rawPath.substring(PATH.length()), "UTF-8")
            String state = instances.getProperty(id)
            byte[] body = json.writeValueAsBytes(state ? [id: id, lifecycleState: state]
                    : [code: "NotAuthorizedOrNotFound", message: "Instance $id not found".toString()])
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(state ? 200 : 404, body.length)
            exchange.responseBody.withStream { it.write(body) }
        }
        server.start()
        server
    }
}
