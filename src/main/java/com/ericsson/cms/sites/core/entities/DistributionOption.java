/*
 * The two ways a distribution site can send its copies.
 */
package com.ericsson.cms.sites.core.entities;

public enum DistributionOption {
	AUTOMATIC, MANUAL
}
