/*
 * Stand-in for the host program: sets the plugin's @PluginProperty fields from stubs/plugin.properties,
 * serves key storage from a folder and prints the health of each node id given.
 * Usage: ExampleHost KEY_STORAGE_FOLDER NODE_ID...
 */
package standin

import com.bradaria.plugins.oraclecloud.OracleCloudHealthCheckPlugin
import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import org.bradaria.app.spi.Services

class ExampleHost {
    static void main(String[] args) {
        Properties settings = new Properties()
        new File("stubs/plugin.properties").withInputStream { settings.load(it) }
        OracleCloudHealthCheckPlugin plugin = new OracleCloudHealthCheckPlugin()
        for (field in OracleCloudHealthCheckPlugin.declaredFields) {
            PluginProperty property = field.getAnnotation(PluginProperty)
            if (property == null) continue
            String value = settings.getProperty(field.name) ?: property.defaultValue()
            if (property.required() && !value) {
                System.err.println("required setting ${field.name} (${property.title()}) is empty in stubs/plugin.properties")
                System.exit(1)
            }
            plugin.setProperty(field.name, value)
        }

        File storage = new File(args[0])
        KeyStorageTree keyStorage = new KeyStorageTree() {
            byte[] readPrivateKey(String path) { new File(storage, path).bytes }
        }
        Services services = { Class type -> type == KeyStorageTree ? keyStorage : null } as Services
        for (String id in args.drop(1)) {
            INodeEntry node = { -> [id: id] } as INodeEntry
            try {
                println "node '$id': ${plugin.getNodeHealth('example', node, services)}"
            } catch (Exception e) {
                println "node '$id': ${e.message}"
            }
        }
    }
}
