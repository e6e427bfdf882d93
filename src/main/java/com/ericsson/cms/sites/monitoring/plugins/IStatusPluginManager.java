package com.ericsson.cms.sites.monitoring.plugins;

import com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin.IDeploymentStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin;

import java.util.Collection;

import javax.ejb.Local;

/**
 * @file         IStatusPluginManager.java
 * 
 * Main entry point for the plug-in framework
 */
@Local
public interface IStatusPluginManager {

    /**
     * Object name for the StatusPlugin Manager
     */
    public final static String OBJECT_NAME = "StatusPluginManager:service=com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager";

    /**
     * Separator used in the concatenation of pluginIds and associationConfigIds
     */
    static final String SEPARATOR_STRING_PLUGIN_ID_CONFIG_ID = "#";

    /**
     * Method to retrieve the supported plugin types
     * 
     * @return a Collection with the registered types
     */
    public Collection<StatusPluginType> getStatusPluginTypes();

    /**
     * Method to check if there is a status plugin with the given id
     * @return a StatusPlugin with the given ID
     */
    public IStatusPlugin getStatusPlugin(final String pluginId);

    /**
     * Method to retrieve the available status plugins
     * 
     * @return a Collection with the registered plugins
     */
    public Collection<IStatusPlugin> getAllStatusPlugins();

    /**
     * Retrieves plugins matching a specific type
     * 
     * @param type
     *        the types to get
     * @return the matching plugins for the specified type
     */
    public Collection<IStatusPlugin> getPlugins(final StatusPluginType type);

    /**
     * Retrieves all Distribution Plugins
     * 
     * @return the distribution plugins
     */
    public Collection<IDistributionStatusPlugin> getDistributionStatusPlugins();

    /**
     * Retrieves all Deployment Plugins
     * 
     * @return the deployment plugins
     */
    public Collection<IDeploymentStatusPlugin> getDeploymentStatusPlugins();

    /**
     * Method to return a collection of associated plugins for a site
     * 
     * @param siteId
     * @return
     */
    public Collection<IStatusPlugin> getAssociatedPluginsForSite(
            final Integer siteId);

    /**
     * Method to determine if a site has any plugins associated
     * 
     * @param siteId
     *        the id of {@link Site} that will be checked
     * @return <code>true</code> if have any plugin associated
     *         <code>false</code> otherwise.
     */
    public boolean siteHasAssociatedPlugins(final Integer siteId);

    /**
     * This method returns the associated plugin for a given site
     * 
     * @param siteId
     * @return the matching plugin for the specified type
     */
    public IStatusPlugin getAssociatedPluginForSite(final Integer siteId,
            final StatusPluginType type);

    /**
     * Stops all the plugins for the site with the given {@code siteId}. If the
     * given {@code siteId} doesn't reference to a site then nothing is done.
     * 
     * @param siteId
     *        the id of the site to be stop using all plug-ins
     */
    public void stopMonitoringWithAllPluginsForSite(final Integer siteId);

    /**
     * Starts all the plugins for the site with the given {@code siteId}.
     * If the given {@code siteId} doesn't reference to a site then nothing is done.
     * 
     * @param siteId
     *        the id of the site to be started using all plug-ins
     */
    public void startMonitoringWithAllPluginsForSite(final Integer siteId);

    /**
     * Removes the {@link Site} from all plugins associations
     * 
     * @param siteId
     *        {@link Site#siteId} to be dissociated
     */
    public void dissociateAllPluginsForSite(final Integer siteId);

    /**
     * This method will associate a {@link Site} to a plugin.
     * 
     * @param pluginId
     *        The ID of the plugin to be used.
     * @param type the StatusPluginType that {@code siteIds} will be associated to
     * @param configurationId
     *        the ID of the configuration that will be used for the {@Link
     *        Site Sites} associations
     * @param checkConfigId
     *        If {@code true} it will check if the passed {@code configurationId} has at least one site belonged to it. If
     *        so no association is done. {@code false} otherwise.
     */
    public void associate(final String pluginId, final StatusPluginType type,
            final int configurationId, final boolean checkConfigId);

    /**
     * This method will associate a {@link Collection} of {@link Site}s to a
     * plugin.
     * 
     * @param pluginId
     *        The ID of the plugin to be used.
     * @param siteIds
     *        The IDs of the {@link Site}s that need to be added
     * @param checkConfigId
     *        If {@code true} it will check if the configuration has at least one site belonged to it. If so no
     *        association is done. {@code false} otherwise.
     */
    public void associate(final String pluginId,
            final Collection<Integer> siteIds, final boolean checkConfigId);

    /**
     * This method will dissociate a {@link Collection} of {@link Site}s from a
     * plugin.
     * 
     * @param pluginId
     *        The ID of the plugin which needs to cut the monitoring of
     *        a {@link Site} for
     * @param type
     *        the type of the {@code pluginId}.
     * @param siteIds
     *        The IDs to be removed
     */
    public void dissociate(final String pluginId, final StatusPluginType type,
            final Collection<Integer> siteIds);

    /**
     * Pause the automatic status update requests for a {@link Site}
     * 
     * @param pluginId
     *        The ID of the plugin which needs to cut the monitoring of
     *        a {@link Site} for
     * @param siteId
     *        The IDs of the {@link Site}s for which monitoring needs to be
     *        paused
     */
    public void stopMonitoring(final String pluginId,
            final Collection<Integer> siteId, final boolean stateUpdate);

    /**
     * Resume the automatic status update requests for a {@link Site}
     * 
     * @param pluginId
     *        The ID of the plugin which needs to resume the monitoring of
     *        a {@link Site} for
     * @param siteId
     *        The IDs of the {@link Site}s for which monitoring needs to be
     *        resumed
     */
    public void startMonitoring(final String pluginId,
            final Collection<Integer> siteId);

    /**
     * Triggers an update for the status of a {@link SitePlugin}, without
     * waiting for the update scheduler to trigger it
     * 
     * @param siteId
     *        The ID of the {@link Site} for which the status updated needs to
     *        be performed
     */
    public void updateStatusForAllPlugins(final Integer siteId);

    /**
     * Triggers an update for the status of a {@link SitePlugin} from the
     * specified {@link IStatusPlugin}, without waiting for the update scheduler
     * to trigger it
     * 
     * @param pluginId
     *        The ID of the {@link IStatusPlugin} which needs to be used for the
     *        Update
     * @param siteId
     *        The IDs of the {@link Site}s for which the status updated needs to
     *        be performed
     */
    public void updateStatus(final String pluginId,
            final Collection<Integer> siteId);

    /**
     * Shutdown the plugin manager ( stop registered plugins )
     */
    public void shutdown();
}
