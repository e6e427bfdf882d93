package plugins;

import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin;

/**
 * Stand-in for a distribution status plug-in (see {@link StubStatusPlugin}).
 */
public class StubDistributionStatusPlugin extends StubStatusPlugin implements IDistributionStatusPlugin {

	public StubDistributionStatusPlugin() {
		super("stub-distribution", StatusPluginType.DISTRIBUTION);
	}
}
