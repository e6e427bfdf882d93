/*
 * Names the two kinds of status plug-in: distribution and deployment.
 */
package com.ericsson.cms.sites.monitoring.plugins;

public enum StatusPluginType {
	DISTRIBUTION, DEPLOYMENT
}
