/*
 * Statuses a tracking copy moves through.
 */
package com.ericsson.cms.sites.core.entities;

public enum TrackingStatus {
	PENDING, IN_PROGRESS, DEPLOYED, FAILED
}
