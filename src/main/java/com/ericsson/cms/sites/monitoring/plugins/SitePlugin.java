package com.ericsson.cms.sites.monitoring.plugins;

import java.io.Serializable;

/**
 * The association of a site with a status plug-in, and whether the plug-in monitors the site. A
 * configuration recorded for a plug-in has no site.
 */
public class SitePlugin implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Integer siteId;

    private String pluginId;

    private StatusPluginType type;

    private Integer configurationId;

    private boolean monitoring;

    protected SitePlugin() {
    }

    public SitePlugin(Integer siteId, String pluginId, StatusPluginType type, Integer configurationId) {
        this.siteId = siteId;
        this.pluginId = pluginId;
        this.type = type;
        this.configurationId = configurationId;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public String getPluginId() {
        return pluginId;
    }

    public StatusPluginType getType() {
        return type;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public void setMonitoring(boolean monitoring) {
        this.monitoring = monitoring;
    }
}
