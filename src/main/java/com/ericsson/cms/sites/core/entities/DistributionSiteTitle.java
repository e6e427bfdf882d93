package com.ericsson.cms.sites.core.entities;

/**
 * The copy of a master title made for a distribution site, and its distribution status.
 */
public class DistributionSiteTitle extends SiteTitle<DistributionSite, DistributionStatus> {

	private static final long serialVersionUID = 1L;
}
