/*
 * Loads status plug-ins with ServiceLoader at startup and keeps them by id. Site associations are
 * stored as SitePlugin rows whose monitoring flag records whether the plug-in was told to monitor
 * that site. At startup monitoring resumes for each flagged association, and at shutdown each one
 * is stopped without clearing its flag, so the next start resumes it. associate keeps one
 * association per plug-in type for each site, dissociating older ones first. Site-wide start and
 * stop ask the site manager whether the site exists.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin.IDeploymentStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

/**
 * The plug-in framework: the status plug-ins found by {@link ServiceLoader} and their site
 * associations.
 */
@Singleton
@Startup
public class StatusPluginManager implements IStatusPluginManager {

    @PersistenceContext
    private EntityManager em;

    @EJB
    private ISiteManager siteManager;

    /**
     * Insertion order follows discovery; a later plug-in with the same id replaces the earlier
     * one.
     */
    private final Map<String, IStatusPlugin> plugins = new LinkedHashMap<>();

    @PostConstruct
    public void start() {
        // Plug-ins must be loaded before flagged associations are replayed, because the loop looks
        // each plug-in up by id.
        ServiceLoader.load(IStatusPlugin.class).forEach(plugin -> plugins.put(plugin.getId(), plugin));
        for (SitePlugin association : associations("monitoring = true and p.siteId is not null")) {
            plugins.get(association.getPluginId()).startMonitoring(List.of(association.getSiteId()));
        }
    }

    /**
     * The condition follows "p.", so its first attribute has no prefix and later ones need it, as
     * in "siteId = ?1 and p.type = ?2". Parameters bind to ?1, ?2 in order.
     */
    private List<SitePlugin> associations(String condition, Object... parameters) {
        TypedQuery<SitePlugin> query = em.createQuery("select p from SitePlugin p where p." + condition,
                SitePlugin.class);
        for (int i = 0; i < parameters.length; i++) {
            query.setParameter(i + 1, parameters[i]);
        }
        return query.getResultList();
    }

    @Override
    public Collection<StatusPluginType> getStatusPluginTypes() {
        // distinct lists a type once even when several plug-ins share it.
        return plugins.values().stream().map(IStatusPlugin::getType).distinct().collect(Collectors.toList());
    }

    @Override
    public IStatusPlugin getStatusPlugin(final String pluginId) {
        return plugins.get(pluginId);
    }

    @Override
    public Collection<IStatusPlugin> getAllStatusPlugins() {
        return new ArrayList<>(plugins.values());
    }

    @Override
    public Collection<IStatusPlugin> getPlugins(final StatusPluginType type) {
        return plugins.values().stream().filter(plugin -> plugin.getType() == type).collect(Collectors.toList());
    }

    private <T> Collection<T> getPlugins(Class<T> kind) {
        // Selects by the Java interface a plug-in implements, not by its declared type.
        return plugins.values().stream().filter(kind::isInstance).map(kind::cast).collect(Collectors.toList());
    }

    @Override
    public Collection<IDistributionStatusPlugin> getDistributionStatusPlugins() {
        return getPlugins(IDistributionStatusPlugin.class);
    }

    @Override
    public Collection<IDeploymentStatusPlugin> getDeploymentStatusPlugins() {
        return getPlugins(IDeploymentStatusPlugin.class);
    }

    @Override
    public Collection<IStatusPlugin> getAssociatedPluginsForSite(final Integer siteId) {
        // One element per association row; a row whose plug-in id is not loaded yields a null
        // element.
        return associations("siteId = ?1", siteId).stream().map(association -> plugins.get(association.getPluginId()))
                .collect(Collectors.toList());
    }

    @Override
    public boolean siteHasAssociatedPlugins(final Integer siteId) {
        return !associations("siteId = ?1", siteId).isEmpty();
    }

    @Override
    public IStatusPlugin getAssociatedPluginForSite(final Integer siteId, final StatusPluginType type) {
        return associations("siteId = ?1 and p.type = ?2", siteId, type).stream()
                .map(association -> plugins.get(association.getPluginId())).findFirst().orElse(null);
    }

    @Override
    public void stopMonitoringWithAllPluginsForSite(final Integer siteId) {
        // Unknown sites are ignored.
        if (siteManager.getSite(siteId) != null) {
            for (SitePlugin association : associations("siteId = ?1", siteId)) {
                // true also clears each association's monitoring flag.
                stopMonitoring(association.getPluginId(), List.of(siteId), true);
            }
        }
    }

    @Override
    public void startMonitoringWithAllPluginsForSite(final Integer siteId) {
        if (siteManager.getSite(siteId) != null) {
            for (SitePlugin association : associations("siteId = ?1", siteId)) {
                startMonitoring(association.getPluginId(), List.of(siteId));
            }
        }
    }

    @Override
    public void dissociateAllPluginsForSite(final Integer siteId) {
        // dissociate stops flagged monitoring before deleting the rows.
        for (SitePlugin association : associations("siteId = ?1", siteId)) {
            dissociate(association.getPluginId(), association.getType(), List.of(siteId));
        }
    }

    private boolean configurationHasSite(Integer configurationId) {
        return !associations("configurationId = ?1 and p.siteId is not null", configurationId).isEmpty();
    }

    @Override
    public void associate(final String pluginId, final StatusPluginType type, final int configurationId,
            final boolean checkConfigId) {
        // With checkConfigId, a configuration that already has site associations gets no site-less
        // record.
        if (!checkConfigId || !configurationHasSite(configurationId)) {
            em.persist(new SitePlugin(null, pluginId, type, configurationId));
        }
    }

    @Override
    public void associate(final String pluginId, final Collection<Integer> siteIds, final boolean checkConfigId) {
        // The id may carry a configuration id after the separator; with limit 2, "p" + separator +
        // "5" gives plug-in "p" and configuration 5. Without the separator the configuration is
        // null, and a non-numeric suffix throws NumberFormatException.
        String[] ids = pluginId.split(SEPARATOR_STRING_PLUGIN_ID_CONFIG_ID, 2);
        Integer configurationId = ids.length > 1 ? Integer.valueOf(ids[1]) : null;
        if (checkConfigId && configurationId != null && configurationHasSite(configurationId)) {
            return;
        }
        StatusPluginType type = plugins.get(ids[0]).getType();
        for (Integer siteId : siteIds) {
            // Old associations of the same type are removed, with their monitoring stopped, so
            // each site keeps at most one plug-in per type; the new row starts with monitoring
            // false.
            for (SitePlugin association : associations("siteId = ?1 and p.type = ?2", siteId, type)) {
                dissociate(association.getPluginId(), type, List.of(siteId));
            }
            em.persist(new SitePlugin(siteId, ids[0], type, configurationId));
        }
    }

    @Override
    public void dissociate(final String pluginId, final StatusPluginType type, final Collection<Integer> siteIds) {
        for (SitePlugin association : associations("pluginId = ?1 and p.type = ?2 and p.siteId in ?3", pluginId,
                type, siteIds)) {
            if (association.isMonitoring()) {
                plugins.get(pluginId).stopMonitoring(List.of(association.getSiteId()));
            }
            em.remove(association);
        }
    }

    @Override
    public void stopMonitoring(final String pluginId, final Collection<Integer> siteId, final boolean stateUpdate) {
        plugins.get(pluginId).stopMonitoring(siteId);
        if (stateUpdate) {
            // Flags change only when asked; shutdown passes false so the flags survive for the
            // next startup.
            associations("pluginId = ?1 and p.siteId in ?2", pluginId, siteId)
                    .forEach(association -> association.setMonitoring(false));
        }
    }

    @Override
    public void startMonitoring(final String pluginId, final Collection<Integer> siteId) {
        plugins.get(pluginId).startMonitoring(siteId);
        // The plug-in is told first, then every matching association is flagged as monitoring.
        associations("pluginId = ?1 and p.siteId in ?2", pluginId, siteId)
                .forEach(association -> association.setMonitoring(true));
    }

    @Override
    public void updateStatusForAllPlugins(final Integer siteId) {
        getAssociatedPluginsForSite(siteId).forEach(plugin -> plugin.updateStatus(List.of(siteId)));
    }

    @Override
    public void updateStatus(final String pluginId, final Collection<Integer> siteId) {
        plugins.get(pluginId).updateStatus(siteId);
    }

    @Override
    @PreDestroy
    public void shutdown() {
        // Stops every flagged association but leaves the flags set, then shuts down each loaded
        // plug-in.
        for (SitePlugin association : associations("monitoring = true and p.siteId is not null")) {
            stopMonitoring(association.getPluginId(), List.of(association.getSiteId()), false);
        }
        plugins.values().forEach(IStatusPlugin::shutdown);
    }
}
