package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.util.Set;

/**
 * The result of rule based targeting: the sites targeted, or why it failed.
 */
public class TargetResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<Site> targetedSites;

	private String failureMessage;

	public Set<Site> getTargetedSites() {
		return targetedSites;
	}

	public void setTargetedSites(Set<Site> targetedSites) {
		this.targetedSites = targetedSites;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}
}
