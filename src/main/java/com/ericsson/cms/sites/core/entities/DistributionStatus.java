/*
 * Statuses a distribution copy moves through.
 */
package com.ericsson.cms.sites.core.entities;

public enum DistributionStatus {
	TARGETED, READY, IN_PROGRESS, DISTRIBUTED, FAILED
}
