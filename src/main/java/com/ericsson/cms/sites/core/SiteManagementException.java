package com.ericsson.cms.sites.core;

/**
 * Thrown when a site operation cannot be done.
 */
public class SiteManagementException extends Exception {

	private static final long serialVersionUID = 1L;

	public SiteManagementException() {
	}

	public SiteManagementException(String message) {
		super(message);
	}
}
