/*
 * Tests the status plug-in manager in the embedded container against its two stub plug-ins, one
 * per type, reached by id through plugin(). They cover lookup by id and type, association of
 * plug-ins with distribution sites, monitoring started and stopped directly or through site
 * activation, inactivation and deletion, forwarding of status updates, and shutdown with
 * monitoring resumed after a container restart.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import static com.ericsson.cms.sites.monitoring.plugins.StatusPluginType.*;
import static org.junit.Assert.*;

import com.ericsson.cms.sites.ContainerTest;
import com.ericsson.cms.sites.core.entities.DistributionSite;

import java.util.List;
import java.util.Set;

import org.junit.Test;

import plugins.StubStatusPlugin;

public class StatusPluginManagerTest extends ContainerTest {

	private static final String DIST = "stub-distribution", DEPL = "stub-deployment";

	private static StubStatusPlugin plugin(String id) {
		// The cast gives tests the stub's monitored site ids and update counts.
		return (StubStatusPlugin) pluginManager.getStatusPlugin(id);
	}

	private static int site(String name) {
		DistributionSite site = new DistributionSite();
		site.setName(name);
		// Sites are created without activation, so monitoring starts only through explicit calls
		// or activate().
		return sites.createDistributionSite(site, null).getId();
	}

	@Test
	public void findsThePluginsByIdAndType() {
		assertEquals(Set.of(DISTRIBUTION, DEPLOYMENT), Set.copyOf(pluginManager.getStatusPluginTypes()));
		assertEquals(DISTRIBUTION, plugin(DIST).getType());
		assertEquals(Set.of(plugin(DIST), plugin(DEPL)), Set.copyOf(pluginManager.getAllStatusPlugins()));
		assertEquals(List.of(plugin(DEPL)), pluginManager.getPlugins(DEPLOYMENT));
		assertEquals(List.of(plugin(DIST)), pluginManager.getDistributionStatusPlugins());
		assertEquals(List.of(plugin(DEPL)), pluginManager.getDeploymentStatusPlugins());
	}

	@Test
	public void associatesOnePluginPerTypeAndSiteUnlessTheConfigurationHasASite() {
		int a = site("associate-a"), b = site("associate-b");
		pluginManager.associate(DIST, List.of(a, b), false);
		pluginManager.associate(DEPL, List.of(a), false);
		// Associating the same plug-in again adds nothing, so site a keeps one plug-in per type,
		// two in all.
		pluginManager.associate(DIST, List.of(a), false);
		assertEquals(Set.of(plugin(DIST), plugin(DEPL)), Set.copyOf(pluginManager.getAssociatedPluginsForSite(a)));
		assertEquals(2, pluginManager.getAssociatedPluginsForSite(a).size());
		assertEquals(plugin(DEPL), pluginManager.getAssociatedPluginForSite(a, DEPLOYMENT));
		pluginManager.dissociate(DEPL, DEPLOYMENT, List.of(a));
		assertNull(pluginManager.getAssociatedPluginForSite(a, DEPLOYMENT));
		pluginManager.dissociateAllPluginsForSite(b);
		assertFalse(pluginManager.siteHasAssociatedPlugins(b));

		// After the distribution plug-in is associated under number 7, the "#7" form with true
		// associates only it; the deployment plug-in, never associated that way, is left out.
		pluginManager.associate(DIST, DISTRIBUTION, 7, true);
		pluginManager.associate(DIST + "#7", List.of(b), true);
		pluginManager.associate(DEPL + "#7", List.of(b), true);
		assertEquals(List.of(plugin(DIST)), pluginManager.getAssociatedPluginsForSite(b));
		// The same deployment id with false does associate the deployment plug-in.
		pluginManager.associate(DEPL + "#7", List.of(b), false);
		assertEquals(plugin(DEPL), pluginManager.getAssociatedPluginForSite(b, DEPLOYMENT));
	}

	@Test
	public void monitorsSitesAlsoWhenTheyAreActivatedAndDissociatesThemOnDelete() throws Exception {
		int site = site("monitor");
		pluginManager.associate(DIST, List.of(site), false);
		pluginManager.startMonitoring(DIST, List.of(site));
		assertTrue(plugin(DIST).getMonitoredSiteIds().contains(site));
		pluginManager.stopMonitoring(DIST, List.of(site), true);
		assertFalse(plugin(DIST).getMonitoredSiteIds().contains(site));
		// Activating a site with an associated plug-in starts its monitoring, and inactivating
		// stops it.
		sites.activate(site);
		assertTrue(plugin(DIST).getMonitoredSiteIds().contains(site));
		sites.inactivate(site);
		assertFalse(plugin(DIST).getMonitoredSiteIds().contains(site));
		// An unknown site id is accepted without an exception.
		pluginManager.startMonitoringWithAllPluginsForSite(-1);
		sites.delete(site);
		// Deleting the site also removes its plug-in associations.
		assertFalse(pluginManager.siteHasAssociatedPlugins(site));
	}

	@Test
	public void handsStatusUpdatesToTheAssociatedPlugins() {
		int site = site("update");
		pluginManager.associate(DIST, List.of(site), false);
		// Updating all plug-ins reaches the associated distribution plug-in, and updating by id
		// reaches the deployment plug-in even though it is not associated with the site.
		pluginManager.updateStatusForAllPlugins(site);
		pluginManager.updateStatus(DEPL, List.of(site));
		assertEquals(1, plugin(DIST).getUpdateCount(site));
		assertEquals(1, plugin(DEPL).getUpdateCount(site));
	}

	@Test
	public void shutdownKeepsTheMonitoringStateThatIsResumedAtStart() throws Exception {
		int on = site("shutdown-on"), off = site("shutdown-off");
		pluginManager.associate(DIST, List.of(on, off), false);
		pluginManager.startMonitoring(DIST, List.of(on, off));
		pluginManager.stopMonitoring(DIST, List.of(off), true);
		pluginManager.shutdown();
		// Shutdown stops monitoring in the plug-ins and shuts both down, yet the manager keeps
		// which sites were being monitored.
		assertFalse(plugin(DIST).getMonitoredSiteIds().contains(on));
		assertTrue(plugin(DIST).isShutDown() && plugin(DEPL).isShutDown());
		// boot() builds a new container and reassigns the shared static fields; start-up resumes
		// monitoring for on but not for off, which was stopped before shutdown, and @AfterClass
		// later closes this new container.
		close();
		boot();
		assertTrue(plugin(DIST).getMonitoredSiteIds().contains(on));
		assertFalse(plugin(DIST).getMonitoredSiteIds().contains(off));
	}
}
