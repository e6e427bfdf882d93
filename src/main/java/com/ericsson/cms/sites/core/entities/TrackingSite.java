package com.ericsson.cms.sites.core.entities;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * This class represents a tracking site in the system.
 * 
 * <p>
 * Tracking sites can be shared between any number of distribution sites.
 * </p>
 */
@XmlRootElement(name = "trackingSite")
public class TrackingSite extends Site {

	private static final long serialVersionUID = -9193525032417805770L;

    /**
     * One set is shared by every instance. Adding to the result of getSiteChildren would change
     * the children of every tracking site.
     */
    private static final Set<Site> EMPTY_CHILDREN = new HashSet<>();

	/**
	 * The set of parents that potentially share this tracking site.
	 */
	private Set<DistributionSite> parents;

	private Set<TrackingSiteTitle> trackingSiteTitles;

	/** The default alert delay period for this tracking site. */
	private Integer alertDelayPeriod;

    @Override
    public Set<Site> getSiteChildren(){
        return EMPTY_CHILDREN;
    }

	public void addParent(DistributionSite parent) {
		// Created on first use. A set passed to setParents is stored without copying and is then
		// mutated here.
		if (this.parents == null) {
			this.parents = new HashSet<DistributionSite>();
		}
		this.parents.add(parent);
	}

	public void clearParents() {
		if (this.parents != null) {
			this.parents.clear();
		}
	}

	/**
	 * Sets the parents.
	 * 
	 * @param parents
	 *            the new parents
	 */
	public void setParents(Set<DistributionSite> parents) {
		this.parents = parents;
	}

	/**
	 * Gets the parents.
	 * 
	 * @return the parents
	 */
	@XmlTransient
	public Set<DistributionSite> getParents() {
		// May return null, unlike getSiteParents, which always returns a set.
		return this.parents;
	}

	@XmlElement(nillable=true)
	@Override
	public SiteType getType() {
		return SiteType.TRACKING;
	}

	@XmlTransient
	@Override
	public Set<Site> getSiteParents() {
		// Returns a new set, so changes to it never alter parents. The elements themselves are
		// shared.
		Set<Site> siteParents = new HashSet<Site>();
		if (this.parents != null) {
			for (DistributionSite distSiteParent : this.parents) {
				siteParents.add(distSiteParent);
			}
		}
		return siteParents;
	}

	/**
	 * @return the alertDelayPeriod
	 */
	@XmlElement(nillable=true)
	public Integer getAlertDelayPeriod() {
		return alertDelayPeriod;
	}

	/**
	 * @param alertDelayPeriod the alertDelayPeriod to set
	 */
	public void setAlertDelayPeriod(Integer alertDelayPeriod) {
		this.alertDelayPeriod = alertDelayPeriod;
	}

	@XmlTransient
	public Set<TrackingSiteTitle> getTrackingSiteTitles() {
	    return this.trackingSiteTitles;
	}

	public void setTrackingSiteTitles(Set<TrackingSiteTitle> trackingSiteTitles) {
	    this.trackingSiteTitles = trackingSiteTitles;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) // Identical
			return true;
		// Equal only when Site considers them equal and both are exactly TrackingSite.
		if (!super.equals(obj)) // Same super
			return false;
		if (getClass() != obj.getClass()) // Same class
			return false;
		return true;
	}
}
