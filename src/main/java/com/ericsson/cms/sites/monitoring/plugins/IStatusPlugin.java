package com.ericsson.cms.sites.monitoring.plugins;

import java.util.Collection;

/**
 * A plug-in that monitors the status of sites. Found with {@link java.util.ServiceLoader}.
 */
public interface IStatusPlugin {

    public String getId();

    public StatusPluginType getType();

    public void startMonitoring(Collection<Integer> siteIds);

    public void stopMonitoring(Collection<Integer> siteIds);

    /**
     * Requests a status update for the sites now.
     */
    public void updateStatus(Collection<Integer> siteIds);

    public void shutdown();
}
