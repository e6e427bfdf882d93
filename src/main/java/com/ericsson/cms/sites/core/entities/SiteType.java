/*
 * Kinds of site: logical, distribution or tracking.
 */
package com.ericsson.cms.sites.core.entities;

public enum SiteType {
	LOGICAL, DISTRIBUTION, TRACKING
}
