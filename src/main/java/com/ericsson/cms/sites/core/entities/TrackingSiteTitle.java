package com.ericsson.cms.sites.core.entities;

/**
 * The copy of a master title made for a tracking site, and its tracking status.
 */
public class TrackingSiteTitle extends SiteTitle<TrackingSite, TrackingStatus> {

	private static final long serialVersionUID = 1L;
}
