package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

/**
 * A site of the system: logical, distribution or tracking.
 */
public abstract class Site implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String name;

	private String externalId;

	private boolean active;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public abstract SiteType getType();

	public abstract Set<Site> getSiteChildren();

	public abstract Set<Site> getSiteParents();

	/**
	 * Uses the fields that are set before the site is saved, so the hash stays when it gets an id.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(name, externalId);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Site))
			return false;
		Site other = (Site) obj;
		return Objects.equals(name, other.getName()) && Objects.equals(externalId, other.getExternalId());
	}

	@Override
	public String toString() {
		return getType() + " " + name;
	}
}
