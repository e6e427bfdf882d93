package com.ericsson.cms.sites.core.entities;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * This class represents a logical site in the system.
 * 
 * <p>
 * Logical sites represent groups of {@link DistributionSite}s. A logical
 * site has no parents.
 * </p>
 */
@XmlRootElement(name = "logicalSite")
public class LogicalSite extends Site {

	/**
	 * One set is shared by every instance and returned from getSiteParents. Adding to it would
	 * give every logical site that parent.
	 */
	private static final Set<Site> EMPTY_PARENTS = new HashSet<>();
	/**
	 * The list of distribution sites representing this logical site. 
	 */
	private Set<DistributionSite> children;

	/**
	 * Sets the distribution sites of this logical site.
	 * @param children
	 */
	public void setChildren(Set<DistributionSite> children) {
		this.children = children;
	}
	
	/**
	 * Adds a distribution site child to this site.
	 */
	public void addChild(DistributionSite child) {
		// Created on first use. A set passed to setChildren is stored without copying and is then
		// mutated here.
		if(this.children == null) {
			this.children = new HashSet<>();
		}
		this.children.add(child);
	}

	/**
	 * @return the children
	 */
	@XmlTransient
	public Set<DistributionSite> getChildren() {
		// May be null, unlike getSiteChildren.
		return children;
	}

	@Override
	public SiteType getType() {
		return SiteType.LOGICAL;
	}
	
	@Override
	public Set<Site> getSiteChildren() {
		Set<Site> siteChildren = new HashSet<Site>();
		if (this.children != null) {
			for (DistributionSite distSiteChild : this.children) {
				siteChildren.add(distSiteChild);
			}
		}
		return siteChildren;
	}

	@Override
	public Set<Site> getSiteParents() {
		return EMPTY_PARENTS;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) // Identical
			return true;
		// Equal only when Site considers them equal and both are exactly LogicalSite.
		if (!super.equals(obj)) // Same super
			return false;
		if (getClass() != obj.getClass()) // Same class
			return false;
		return true;
	}
}
