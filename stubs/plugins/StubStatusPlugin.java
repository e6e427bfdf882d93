package plugins;

import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a status plug-in that would poll remote sites: it keeps the ids of the sites it
 * monitors and counts the status updates asked for each site.
 */
public abstract class StubStatusPlugin implements IStatusPlugin {

	private final String id;

	private final StatusPluginType type;

	private final Set<Integer> monitoredSiteIds = new HashSet<>();

	private final Map<Integer, Integer> updateCounts = new HashMap<>();

	private boolean shutDown;

	protected StubStatusPlugin(String id, StatusPluginType type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public StatusPluginType getType() {
		return type;
	}

	public void startMonitoring(Collection<Integer> siteIds) {
		monitoredSiteIds.addAll(siteIds);
	}

	public void stopMonitoring(Collection<Integer> siteIds) {
		monitoredSiteIds.removeAll(siteIds);
	}

	public void updateStatus(Collection<Integer> siteIds) {
		siteIds.forEach(siteId -> updateCounts.merge(siteId, 1, Integer::sum));
	}

	public void shutdown() {
		shutDown = true;
	}

	public Set<Integer> getMonitoredSiteIds() {
		return monitoredSiteIds;
	}

	public int getUpdateCount(int siteId) {
		return updateCounts.getOrDefault(siteId, 0);
	}

	public boolean isShutDown() {
		return shutDown;
	}
}
