/* Stand-in for the host's API: a node of the host's inventory. */
package com.dtolabs.bradaria.core.common

interface INodeEntry {
    Map<String, String> getAttributes()
}
