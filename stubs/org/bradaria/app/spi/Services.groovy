/* Stand-in for the host's API: the services that the host hands to a plugin. */
package org.bradaria.app.spi

interface Services {
    /** The host's service of that type. */
    def <T> T getService(Class<T> type)
}
