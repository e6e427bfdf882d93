package com.ericsson.cms.sites.monitoring.plugins.diststatusplugin;

import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;

/**
 * A status plug-in of type DISTRIBUTION.
 */
public interface IDistributionStatusPlugin extends IStatusPlugin {
}
