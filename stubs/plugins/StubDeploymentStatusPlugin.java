package plugins;

import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin.IDeploymentStatusPlugin;

/**
 * Stand-in for a deployment status plug-in (see {@link StubStatusPlugin}).
 */
public class StubDeploymentStatusPlugin extends StubStatusPlugin implements IDeploymentStatusPlugin {

	public StubDeploymentStatusPlugin() {
		super("stub-deployment", StatusPluginType.DEPLOYMENT);
	}
}
