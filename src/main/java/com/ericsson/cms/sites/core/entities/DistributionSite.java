package com.ericsson.cms.sites.core.entities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * This class represents a distribution site in the system.
 * 
 * <p>
 * A distribution site belongs to a {@link LogicalSite} and is associated
 * with any number of {@link TrackingSite}s.
 * </p>
 */
@XmlRootElement(name = "distributionSite")
public class DistributionSite extends Site {

	private static final long serialVersionUID = -6462042194756033513L;

	/** The metadata format this distribution site expects. */
	private String metadataFormat;

	/** The file lookup keys of this distribution site, separated by commas. */
	private String commaSeparatedFileLookupKeys;

	/** The distribution option this distribution site uses. */
	private DistributionOption distributionOption;

	/** The default alert delay period for this distribution site. */
	private Integer alertDelayPeriod;

	/** A distribution site has a distribution template. */
	private String distTemplateName;

	/** The site specific set of properties/values to apply to the distribution template. */
	private Map<String, String> distConfParams;

	/** When the distribution site is linked with some associatedResource, its id is stored here. */
	private Long associatedResourceId;

	/** A logical site to which this distribution site belongs. */
	private LogicalSite parent;

	/** The list of {@link TrackingSite}s for which this distribution site provides media to. */
	private Set<TrackingSite> children;

	/**
	 * Has no initializer and may be null until set.
	 */
	private Set<DistributionSiteTitle> distributionSiteTitles;

	/**
	 * Sets the list of {@link TrackingSite}s for which this distribution site
	 * provides media to.
	 * 
	 * @param children
	 *            the new children
	 */
	public void setChildren(Set<TrackingSite> children) {
		this.children = children;
	}

	/**
	 * Adds a child to the list of {@link TrackingSite}s for which this distribution site
	 * provides media to.
	 * 
	 * @param child
	 *            the child to add
	 */
	public void addChild(TrackingSite child) {
		// Created on first use. A set passed to setChildren is stored without copying and is then
		// mutated here.
		if (this.children == null) {
			this.children = new HashSet<TrackingSite>();
		}
		this.children.add(child);
	}

	/**
	 * Returns false both when no set exists and when the child is absent.
	 */
	public boolean removeChild(TrackingSite child) {
		if (this.children != null) {
			return this.children.remove(child);
		}
		return false;
	}

	/**
	 * Removes all the children.
	 */
	public void clearChildren() {
		if (this.children != null) {
			this.children.clear();
		}
	}

	/**
	 * Gets the list of tracking sites for which this distribution site
	 * provides media to.
	 * 
	 * @return the children
	 */
	@XmlTransient
	public Set<TrackingSite> getChildren() {
		// May return null, unlike getSiteChildren, which always returns a set.
		return this.children;
	}

	@XmlTransient
	@Override
	public Set<Site> getSiteChildren() {
		// Returns a new set, so changes to it never alter children. The elements themselves are
		// shared.
		Set<Site> siteChildren = new HashSet<Site>();
		if (this.children != null) {
			for (TrackingSite trackingSiteChild : this.children) {
				siteChildren.add(trackingSiteChild);
			}
		}
		return siteChildren;
	}

	/**
	 * Sets the parent logical site to which this distribution site belongs.
	 * 
	 * @param parent
	 *            the new parent
	 */
	public void setParent(LogicalSite parent) {
		this.parent = parent;
	}

	/**
	 * Gets the parent logical site to which this distribution site belongs.
	 * 
	 * @return the parent
	 */
	@XmlTransient
	public LogicalSite getParent() {
		return this.parent;
	}

	/**
	 * Always DISTRIBUTION, never null.
	 */
	@XmlElement(nillable = true)
	@Override
	public SiteType getType() {
		return SiteType.DISTRIBUTION;
	}

	@XmlTransient
	@Override
	public Set<Site> getSiteParents() {
		// Contains zero or one element.
		Set<Site> parents = new HashSet<Site>();
		if(this.parent != null) {
			parents.add(this.parent);
		}
		return parents;
	}

	@XmlTransient
	public Set<DistributionSiteTitle> getDistributionSiteTitles() {
		return distributionSiteTitles;
	}

	public void setDistributionSiteTitles(
			Set<DistributionSiteTitle> distributionSiteTitles) {
		this.distributionSiteTitles = distributionSiteTitles;
	}

	/**
	 * @return the metadataFormat
	 */
	@XmlElement(nillable = true)
	public String getMetadataFormat() {
		return metadataFormat;
	}

	/**
	 * @param metadataFormat the metadataFormat to set
	 */
	public void setMetadataFormat(String metadataFormat) {
		this.metadataFormat = metadataFormat;
	}

	/**
	 * @return the fileLookupKeys
	 */
	@XmlTransient
	public List<String> getFileLookupKeys() {
		// Returns null for both a null and an empty string, never an empty list. For "a,b" the
		// result is [a, b]. The list is fixed-size, so add or remove throws, and changes are not
		// written back to the field.
		if (commaSeparatedFileLookupKeys == null || commaSeparatedFileLookupKeys.isEmpty()) {
			return null;
		}
		String[] fileLookupKeysArray = this.commaSeparatedFileLookupKeys.split(",");
		return Arrays.asList(fileLookupKeysArray);
	}

	/**
	 * @param fileLookupKeys the fileLookupKeys to set
	 */
	public void setFileLookupKeys(List<String> fileLookupKeys) {
		// A null or empty list stores null. ["a", "b"] is stored as "a,b". A key containing a
		// comma reads back as several keys.
		if (fileLookupKeys == null || fileLookupKeys.isEmpty()) {
			this.commaSeparatedFileLookupKeys = null;
			return;
		}
		StringBuffer sb = new StringBuffer();
		boolean firstTime = true;
		for (String key : fileLookupKeys) {
			if (firstTime) {
				firstTime = false;
			} else {
				sb.append(",");
			}
			sb.append(key);
		}
		this.commaSeparatedFileLookupKeys = sb.toString();
	}

	/**
	 * @return the commaSeparatedFileLookupKeys
	 */
	@XmlTransient
	protected String getCommaSeparatedFileLookupKeys() {
		// Exposes the stored string as is, without the list conversion.
		return commaSeparatedFileLookupKeys;
	}

	/**
	 * @param commaSeparatedFileLookupKeys the commaSeparatedFileLookupKeys to set
	 */
	protected void setCommaSeparatedFileLookupKeys(
			String commaSeparatedFileLookupKeys) {
		this.commaSeparatedFileLookupKeys = commaSeparatedFileLookupKeys;
	}

	/**
	 * @return the distributionOption
	 */
	@XmlElement(nillable = true)
	public DistributionOption getDistributionOption() {
		return distributionOption;
	}

	/**
	 * @param distributionOption the distributionOption to set
	 */
	public void setDistributionOption(DistributionOption distributionOption) {
		this.distributionOption = distributionOption;
	}

	/**
	 * @return the alertDelayPeriod
	 */
	@XmlElement(nillable = true)
	public Integer getAlertDelayPeriod() {
		return alertDelayPeriod;
	}

	/**
	 * @param alertDelayPeriod the alertDelayPeriod to set
	 */
	public void setAlertDelayPeriod(Integer alertDelayPeriod) {
		this.alertDelayPeriod = alertDelayPeriod;
	}

	/**
	 * @return the distTemplateName
	 */
	public String getDistTemplateName() {
		return distTemplateName;
	}

	/**
	 * @param distTemplateName the distTemplateName to set
	 */
	public void setDistTemplateName(String distTemplateName) {
		this.distTemplateName = distTemplateName;
	}

	/**
	 * @return the distConfParams
	 */
	@XmlTransient
	public Map<String, String> getDistConfParams() {
		return distConfParams;
	}

	/**
	 * @param distConfParams the distConfParams to set
	 */
	public void setDistConfParams(Map<String, String> distConfParams) {
		this.distConfParams = distConfParams;
	}

	/**
	 * @return the associatedResourceId
	 */
	@XmlTransient
	public Long getAssociatedResourceId() {
		return associatedResourceId;
	}

	/**
	 * @param associatedResourceId the associatedResourceId to set
	 */
	public void setAssociatedResourceId(Long associatedResourceId) {
		this.associatedResourceId = associatedResourceId;
	}

	/**
	 * Defers to Site, which stays consistent with equals because equal objects are also equal
	 * under Site.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) // Identical
			return true;
		// The runtime-class check below means a DistributionSite never equals a LogicalSite or
		// TrackingSite, even when the Site fields match.
		if (!super.equals(obj)) // Same super
			return false;
		if (getClass() != obj.getClass()) // Same class
			return false;
		return true;
	}
}
