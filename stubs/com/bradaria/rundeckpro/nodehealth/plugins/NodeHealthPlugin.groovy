/* Stand-in for the host's API: the service that a node-health plugin provides, and its result. */
package com.bradaria.rundeckpro.nodehealth.plugins

import com.dtolabs.bradaria.core.common.INodeEntry
import org.bradaria.app.spi.Services

interface NodeHealthPlugin {
    NodeHealth getNodeHealth(String project, INodeEntry node, Services services)

    default NodeHealth healthy(Map info) {
        new NodeHealth(state: 'HEALTHY', info: info)
    }

    default NodeHealth unhealthy(Map info) {
        new NodeHealth(state: 'UNHEALTHY', info: info)
    }

    default NodeHealth unknown(String message, Throwable error) {
        new NodeHealth(state: 'UNKNOWN', message: message, error: error)
    }

    static class NodeHealth {
        String state // HEALTHY, UNHEALTHY or UNKNOWN
        Map info
        String message
        Throwable error

        String toString() {
            state + (info != null ? " $info" : " \"$message\"")
        }
    }
}
