/*
 * Reports the health of an Oracle Cloud compute instance behind a node by looking up the instance
 * with the node's id attribute, and treats only the RUNNING lifecycle state as healthy. Each check
 * reads the private key from key storage through OracleCloudUtil, builds API-key credentials from
 * the configured tenant, user and fingerprint, and queries the compute service. The compute client
 * lives in a field, so its credentials and region come from whichever check first creates it.
 */
package com.bradaria.plugins.oraclecloud

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginMetadata
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions
import com.google.common.base.Supplier
import com.oracle.bmc.Region
import com.oracle.bmc.auth.AuthenticationDetailsProvider
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider
import com.oracle.bmc.auth.StringPrivateKeySupplier
import com.oracle.bmc.core.ComputeClient
import com.oracle.bmc.core.requests.GetInstanceRequest
import com.oracle.bmc.core.responses.GetInstanceResponse
import com.bradaria.rundeckpro.nodehealth.plugins.NodeHealthPlugin
import com.bradaria.rundeckpro.nodehealth.plugins.NodeHealthPlugin.NodeHealth
import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Plugin(service = "NodeHealth", name = OracleCloudHealthCheckPlugin.PROVIDER_NAME)
@PluginDescription(title = OracleCloudHealthCheckPlugin.PROVIDER_TITLE, description = OracleCloudHealthCheckPlugin.PROVIDER_DESCRIPTION)
@PluginMetadata(key = "faicon", value = "terminal")
class OracleCloudHealthCheckPlugin implements NodeHealthPlugin {
    static Logger logger = LoggerFactory.getLogger(OracleCloudHealthCheckPlugin.class)

    public static final String PROVIDER_NAME = "oraclecloud-health-check"
    public static final String PROVIDER_TITLE = "Oracle Cloud / Instance HealthCheck  Plugin"
    public static final String PROVIDER_DESCRIPTION = "Check status of Instance. If the instance is running it will be considered healthy"

    @PluginProperty(title="Tenant ID", description="Tenant ID", required=true)
    @RenderingOptions([
            @RenderingOption(
                    key = "groupName",
                    value = "Authentication"
            )
    ])
    String tenantId

    @PluginProperty(title="User ID", description="User ID", required=true)
    @RenderingOptions([
            @RenderingOption(
                    key = "groupName",
                    value = "Authentication"
            )
    ])
    String userId

    @PluginProperty(title="Fingerprint", description="Fingerprint", required=true)
    @RenderingOptions([
            @RenderingOption(
                    key = "groupName",
                    value = "Authentication"
            )
    ])
    String fingerprint

    /**
     * Holds a key storage path under the keys root; the picker only offers entries whose metadata
     * marks them as private keys.
     */
    @PluginProperty(title="Private Key Path", description="Pem Key from storage", required=true)
    @RenderingOptions([
            @RenderingOption(
                    key = "selectionAccessor",
                    value = "STORAGE_PATH"
            ),
            @RenderingOption(
                    key = "storage-path-root",
                    value = "keys"
            ),
            @RenderingOption(
                    key = "storage-file-meta-filter",
                    value = "Bradaria-key-type=private"
            ),
            @RenderingOption(
                    key  = "groupName",
                    value = "Authentication"
            )
    ])
    String pemFilePath

    /**
     * Holds a region id string that is resolved with Region.fromRegionId on every check.
     */
    @PluginProperty(title="Default Region", description="API Key", defaultValue = "us-phoenix-1", required=true)
    @RenderingOptions([
            @RenderingOption(
                    key = "groupName",
                    value = "Authentication"
            )
    ])
    String defaultRegion

    // created on first use and reused for later checks
    ComputeClient computeClient

    @Override
    NodeHealth getNodeHealth(String project, INodeEntry node, Services services) {
        // The node's id attribute has to be the instance's id, because it is sent as-is in the
        // lookup request.
        String instanceId = node.getAttributes().get("id")
        // Groovy truth treats both null and an empty string as missing, so neither reaches the
        // API.
        if(!instanceId) {
            return unknown("node doesn't have ID attribute", null)
        }

        KeyStorageTree keyStorage = services.getService(KeyStorageTree.class)
        String pem = null
        try{
            // The util turns any storage failure into an IllegalArgumentException carrying the
            // storage message, and that message becomes the unknown result's reason.
            pem = OracleCloudUtil.getKeyFromKeyStorage(pemFilePath,keyStorage)
        } catch(Exception e){
            return unknown(e.getMessage(),e)
        }

        // Hands the PEM text to the SDK as a stream supplier, so no key file has to exist on disk.
        Supplier<InputStream> privateKeySupplier = new StringPrivateKeySupplier(pem)
        AuthenticationDetailsProvider provider = SimpleAuthenticationDetailsProvider.builder()
                .tenantId(tenantId)
                .userId(userId)
                .fingerprint(fingerprint)
                .privateKeySupplier(privateKeySupplier).build()
        Region region = Region.fromRegionId(defaultRegion)

        // On later checks the existing client keeps the credentials and region it was built with,
        // and the provider and region built above are not applied to it.
        if(computeClient == null) {
            computeClient  = new ComputeClient(provider)
            computeClient.setRegion(region)
        }

        GetInstanceRequest getInstanceRequest = GetInstanceRequest.builder()
                .instanceId(instanceId)
                .build()

        // Nothing around this call catches exceptions, so API or network failures propagate to the
        // caller instead of becoming an unknown result.
        GetInstanceResponse response = computeClient.getInstance(getInstanceRequest)
        Map info = new HashMap()

        // Stores the lifecycle state's string value, such as RUNNING or STOPPED, so the reported
        // status shows the raw state.
        info.put("status",response.getInstance().getLifecycleState().value)
        // Only an exact RUNNING match counts as healthy; transitional states such as STARTING or
        // STOPPING fall through to unhealthy, just like STOPPED.
        if(response.getInstance().getLifecycleState().value == "RUNNING")
            return healthy(info)

        return unhealthy(info)
    }
}
