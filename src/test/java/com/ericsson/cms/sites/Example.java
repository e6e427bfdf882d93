/*
 * Command-line demo that boots the embedded container, builds a logical site with a distribution
 * site under it and a tracking site under that, and prints every site with its parents and every
 * status plug-in with its type and id.
 */
package com.ericsson.cms.sites;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;

import javax.ejb.embeddable.EJBContainer;

/**
 * Starts the module in the embedded container, creates a logical site with a distribution site and
 * a tracking site under it (names from the arguments), and prints the sites and the status plug-ins.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Only exactly three arguments replace the names; any other count, including one or two,
		// uses all three defaults.
		String[] names = args.length == 3 ? args : new String[] { "Europe", "Europe FTP", "Europe Tracker" };
		EJBContainer container = EJBContainer.createEJBContainer();
		try {
			ISiteManager sites = (ISiteManager) container.getContext().lookup("java:global/sites/SiteManager");
			IStatusPluginManager plugins = (IStatusPluginManager) container.getContext()
					.lookup("java:global/sites/StatusPluginManager");
			LogicalSite logical = new LogicalSite();
			logical.setName(names[0]);
			sites.createLogicalSite(logical);
			DistributionSite distribution = new DistributionSite();
			distribution.setName(names[1]);
			// The return value of createLogicalSite is ignored, so the parent id is read from the
			// same object after that call, and likewise for the distribution site below.
			sites.createDistributionSite(distribution, logical.getId());
			TrackingSite tracking = new TrackingSite();
			tracking.setName(names[2]);
			sites.createTrackingSite(tracking, distribution.getId());
			for (Site site : sites.getAllSites()) {
				System.out.println(site + ", parents " + site.getSiteParents());
			}
			for (IStatusPlugin plugin : plugins.getAllStatusPlugins()) {
				System.out.println(plugin.getType() + " plugin " + plugin.getId());
			}
		} finally {
			// Closing in finally shuts the container down even when a lookup or site call throws.
			container.close();
		}
	}
}
