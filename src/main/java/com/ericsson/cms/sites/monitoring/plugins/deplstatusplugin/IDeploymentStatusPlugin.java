package com.ericsson.cms.sites.monitoring.plugins.deplstatusplugin;

import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;

/**
 * A status plug-in of type DEPLOYMENT.
 */
public interface IDeploymentStatusPlugin extends IStatusPlugin {
}
