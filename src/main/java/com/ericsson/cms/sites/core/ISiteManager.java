package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * The provider interface that must be implemented by all concrete Site Manager services.
 */
@Local
public interface ISiteManager {
	
	/**
	 * Retrieve a site by its id.
	 * 
	 * @param id The site id.
	 * 
	 * @return The requested site.
	 */
	public Site getSite(int id);

	/**
	 * Retrieve a site by its name.
	 * 
	 * @param name The site name.
	 * 
	 * @return The requested site.
	 */
	public Site getSiteByName(String name);

	/**
	 * Retrieve a list of sites by their external id.
	 * 
	 * @param externalSiteId The external id of the sites.
	 * 
	 * @return The sites with the given external id.
	 */
	public List<Site> getSitesByExternalId(String externalSiteId);

	/**
	 * Retrieve all sites
	 * 
	 * @return a list of all sites
	 */
	public List<Site> getAllSites();

	/**
	 * Retrieve the top level sites.
	 * 
	 * @return A list containing the top level sites.
	 */
	public List<Site> getTopLevelSites();

	/**
	 * Get the list of active Distribution Sites.
	 * 
	 * @return The list of active Distribution Sites.
	 */
	public List<DistributionSite> getActiveDistributionSites();

	/**
	 * Get the list of TrackingSites that can be shared to the specified
	 * distributionSite.
	 * 
	 * @param distributionSiteId ID of the DistributionSite for which TrackingSites
	 * are to be found.
	 * @return The list of TrackingSites that can be shared from/to the
	 * specified distributionSite.
	 */
	public List<TrackingSite> getShareableTrackingSites(int distributionSiteId);

	/**
	 * Returns the entities corresponding to site-title combinations which
	 * are added against the specified title.
	 * 
	 * @param titleId
	 *            ID of the master Title whose site-specific copies are to be
	 *            returned.
	 * 
	 * @return A list of entities corresponding to site-title combinations for
	 *         the specified title.
	 */
	public List<Title> getSiteCopies(long titleId);

	/**
	 * Site ids are int and title ids are long throughout. Overloads such as delete and
	 * getDistributionSiteTitles are told apart only by that type, so delete(5) removes a site
	 * while delete(5L) removes a title. Boxing or widening an id changes which method runs.
	 */
	public DistributionSite getAssociatedDistributionSite(long siteTitleId);
	
	/**
	 * Looks up by the distribution site title's own id rather than by a site title id.
	 */
	public DistributionSiteTitle getDistributionSiteTitleById(long distributionSiteTitleId);

	/**
	 * Takes the same kind of id as getAssociatedDistributionSite.
	 */
	public DistributionSiteTitle getDistributionSiteTitle(long siteTitleId);

	/**
	 * A title id must be passed as long. An int argument selects the site overload below.
	 */
	public List<DistributionSiteTitle> getDistributionSiteTitles(long titleId);

	/**
	 * Fetch the list of DistributionSiteTitles associated with a given
	 * distribution site.
	 *
	 * @param siteId ID of the site.
	 * @return List of DistributionSiteTitles associated with the given site.
	 */
	public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId);
	
	/**
	 * Filters by distribution status only, with no site or title restriction.
	 */
	public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus dStatus);

	/**
	 * The tracking counterpart of the lookup above; it takes a TrackingStatus rather than a
	 * DistributionStatus.
	 */
	public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus tStatus);

	/**
	 * Fetch the list of DistributionSiteTitles associated with the distribution
	 * sites under a given logical site.
	 * 
	 * @param siteId ID of the logical site.
	 * @return List of DistributionSiteTitles associated with the given logical
	 *         site.
	 */
	public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int siteId);

	/**
	 * Fetch the list of TrackingSiteTitles set up for a given master title.
	 * 
	 * @param titleId ID of the master title.
	 * 
	 * @return List of all the TrackingSiteTitles associated with the given
	 *         master title.
	 */
	public List<TrackingSiteTitle> getTrackingSiteTitles(long titleId);

	/**
	 * Fetch the site-specific copy of a master title for a given tracking site.
	 * 
	 * @param titleId
	 *            ID of the master title.
	 * @param siteId
	 *            ID of the tracking site.
	 * 
	 * @return Corresponding TrackingSiteTitle for the given title-site
	 *         combination.
	 */
	public TrackingSiteTitle getTrackingSiteTitle(long titleId, int siteId);

	/**
	 * Create a logical site.
	 * 
	 * @param logicalSite
	 *            Logical site to create.
	 * @return Updated logical site.
	 */
	public LogicalSite createLogicalSite(LogicalSite logicalSite);

	/**
	 * Create a distribution site.
	 * 
	 * @param distSite Distribution site to create.
	 * @param parentId Id of the parent logical site.
	 * 
	 * @return Updated distribution site.
	 */
	public DistributionSite createDistributionSite(DistributionSite distSite,
			Integer parentId);

	/**
	 * Create a tracking site associated with a parent distribution site.
	 * 
	 * @param trackingSite Tracking site to create.
	 * @param parentId Id of the parent distribution site.
	 * 
	 * @return Updated tracking site.
	 */
	public TrackingSite createTrackingSite(TrackingSite trackingSite,
			Integer parentId);

	/**
	 * Associates existing tracking sites with the specified distribution site.
	 * 
	 * @param trackingSiteIds Ids of the TrackingSites to be associated.
	 * @param distributionSiteId ID of the DistributionSite with which other
	 *   TrackingSites are to be associated.
	 */
	public void associateTrackingSites(Set<Integer> trackingSiteIds,
			int distributionSiteId);

	/**
	 * Dissociates a tracking site from a distribution site.
	 * 
	 * @param distSiteId ID of the distribution site.
	 * @param trackingSiteId ID of the tracking site.
	 */
	public void dissociateTrackingSite(int distSiteId, int trackingSiteId);

	/**
	 * Saves a site to the repository.
	 * 
	 * @param site The site to save/update to the repository.
	 * 
	 * @return The provided site.
	 */
	public Site save(Site site);

	/**
	 * Update site fields
	 */
	public Site updateSiteProperties(Site site);

	/**
	 * Deletes a site.
	 * 
	 * @param siteId The site id to be removed.
	 * 
	 * @throws EntitiesAssociatedException If there are entities associated to
	 *         the site.
	 */
	public void delete(int siteId) throws EntitiesAssociatedException;

	/**
	 * Activates a site.
	 * 
	 * @param siteId The site id to be activated.
	 * 
	 * @throws SiteManagementException in case of errors.
	 */
	public void activate(int siteId) throws SiteManagementException;

	/**
	 * Inactivates a site.
	 * 
	 * @param siteId The site id to be inactivated.
	 * 
	 * @throws SiteManagementException in case of errors.
	 */
	public void inactivate(int siteId) throws SiteManagementException;

	/**
	 * Retrieves the set of templates information available to all dist sites
	 * 
	 * @return The set of templates information
	 */
	public Set<TemplateInfo> getDistributionTemplatesInfo();

	/**
	 * Retrieves the set of template names currently available to dist sites
	 * 
	 * @return The set of template names
	 */
	public Set<String> getDistributionTemplateNames();

	/**
	 * The id order is title first, then site. Failures are reported as SiteManagementException.
	 */
	public Title createSiteCopy(long titleId, int siteId)
			throws SiteManagementException;

	/**
	 * Trigger targeting to apply to specified title.
	 * 
	 * @param titleId ID of the master Title to be targeted.
	 * @param distributionSiteIds Ids of the sites to which the Title is to be
	 *            targeted.
	 * 
	 * @return Set of sites which were actually targeted to.
	 * @throws SiteManagementException in case of errors.
	 */
	public Set<Site> target(long titleId, List<Integer> distributionSiteIds) throws SiteManagementException;

	/**
	 * Trigger rule based targeting to apply to specified title.
	 * 
	 * @param titleId ID of the master Title to be targeted.
	 * 
	 * @return The result of the targeting.
	 */
	public TargetResult targetWithRules(long titleId) ;

	/**
	 * Triggers distribution of the title-sites specified by distribution site
	 * ID parameters and the title IDs.
	 * 
	 * @param siteId ID of the Distribution Site whose titles are to be
	 *            distributed.
	 * 
	 * @param mastertitleIds List of IDs of the master
	 *            Titles that are to be distributed.
	 * 
	 * @throws SiteManagementException in case of errors.
	 */
	public void distribute(int siteId, List<Long> mastertitleIds) throws SiteManagementException;

	/**
	 * Trigger distribution of the title across the sites it's targeted for.
	 *
	 * @throws SiteManagementException in case of errors.
	 */
	public void distribute(long titleId) throws SiteManagementException;

	/**
	 * Trigger immediate distribution of the titles associated with the
	 * specified distribution site.
	 * 
	 * @param siteId ID of the distribution site.
	 * @param mastertitleIds List of IDs of the master
	 *            Titles that are to be distributed.
	 * @return List of IDs of the titles that were distributed.
	 * 
	 * @throws SiteManagementException in case of errors.
	 */
	public List<Long> distributeImmediately(int siteId, List<Long> mastertitleIds) throws SiteManagementException;

	/**
	 * Trigger immediate distribution of the ready titles of a distribution site.
	 * @throws SiteManagementException in case of errors.
	 */
	public void distributeReadyTitlesImmediately(int distributionSiteId) throws SiteManagementException;

	/**
	 * Updates distribution status of a title (and related links title-site).
	 * 
	 * @param titleId ID of the title whose status is to be updated.
	 * @param status DistributionStatus for the title.
	 */
	public void updateDistributionStatus(long titleId, DistributionStatus status);

	/**
	 * Updates tracking status of the tracking-sites associated with a
	 * distributionSite for the specified title.
	 * 
	 * @param distSiteId ID of the distribution site.
	 * @param titleId ID of the title.
	 * @param status TrackingStatus to be set.
	 */
	public void updateTrackingStatus(int distSiteId, long titleId,
			TrackingStatus status);

	/**
	 * Takes no arguments, so the update is not limited to one site or title.
	 */
	public void updateTitlesStatusFromInProgressToFailed();

	/**
	 * The site id here is long, unlike the int site ids elsewhere. The result pairs each title
	 * with the exception raised for it.
	 */
	public Map<Title, Exception> purgeSiteTitles(long siteIdToPurge);

	/**
	 * Removes the title and removes it also from Tracking side
	 */
	@Deprecated
	public void delete(long titleId);

	/**
	 * Removes the title and removes it also from Tracking side
	 */
	public void deleteTitle(long titleId);
	
	/**
	 * Removes a title from Tracking side.
	 *  
	 * @param titleId title Id
	 * @param siteId site Id
	 */
	public void deleteTrackingSiteTitle(long titleId, int siteId);

	/**
	 * Retrieves distribution activity that happened recently
	 * 
	 * @param statuses site title distribution status search criteria
	 * @param firstResult index of the first result
	 * @param maxResults maximum number of results
	 * @param ascending sort order
	 * 
	 * @return list of distribution site titles matching search criteria
	 */
	public List<DistributionSiteTitle> getRecentDistributionActivity(
			List<DistributionStatus> statuses, int firstResult, int maxResults, boolean ascending);
	
	/**
	 * Looks up by master title id, a long.
	 */
	public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(
			long masterTitleId);

	/**
	 * Takes the same site id as getMasterTitleIdsOfLogicalSite.
	 */
	public int getMasterTitleCountOfLogicalSite(int siteId);
	/**
	 * Takes the same site id as getMasterTitleIdsOfDistributionSite.
	 */
	public int getMasterTitleCountOfDistributionSite(int siteId);

	/**
	 * Paging follows getRecentDistributionActivity: firstResult is the starting index, maxResults
	 * the page size, and ascending the sort order.
	 */
	public List<Long> getMasterTitleIdsOfLogicalSite(int siteId, int firstResult, int maxResults, boolean ascending);
	/**
	 * The same paging parameters apply, for a distribution site rather than a logical site.
	 */
	public List<Long> getMasterTitleIdsOfDistributionSite(int siteId, int firstResult, int maxResults, boolean ascending);

	/**
	 * Returns titles distribution status-wise counts under the given
	 * logical site.
	 * 
	 * @param siteId
	 *            ID of the logical site for which status-wise counts are to be
	 *            found.
	 * 
	 * @param includeChildren
	 *            Include data of the children of the site
	 * 
	 * @param fromTime
	 *            Start of the time window
	 * 
	 * @param toTime
	 *            End of the time window
	 * 
	 * @return List of pairs of statuses and their corresponding number of titles
	 */
	public List<List<?>> getAggDistStatusCountsOfLogicalSite(int siteId,
			boolean includeChildren, long fromTime, long toTime);

	/**
	 * Same parameters and result shape as the logical-site variant above, for a distribution site.
	 */
	public List<List<?>> getAggDistStatusCountsOfDistributionSite(int siteId,
			boolean includeChildren, long fromTime, long toTime);

	/**
	 * Returns titles tracking status-wise counts under the given logical
	 * site
	 * 
	 * @param siteId
	 *            ID of the logical site for which status-wise counts are to be
	 *            found.
	 * 
	 * @param includeChildren
	 *            Include data of the children of the site
	 * 
	 * @param fromTime
	 *            Start of the time window
	 * 
	 * @param toTime
	 *            End of the time window
	 * 
	 * @return List of pairs of statuses and their corresponding number of titles
	 */
	public List<List<?>> getAggTrackStatusCountsOfLogicalSite(int siteId,
			boolean includeChildren, long fromTime, long toTime);

	/**
	 * Same parameters and result shape as the logical-site variant above, for a distribution site.
	 */
	public List<List<?>> getAggTrackStatusCountsOfDistributionSite(int siteId,
			boolean includeChildren, long fromTime, long toTime);

	/**
	 * Elements are Integer values here but String values in the tracking variant below, so the two
	 * sets cannot be merged directly.
	 */
	public Set<Integer> getActiveDistributionSitesInError();

	/**
	 * The element type is String, unlike the distribution variant.
	 */
	public Set<String> getActiveTrackingSitesInError();
	
	/**
	 * Compares the name only, independent of site type.
	 */
	public boolean isSiteNameAlreadyUsed(String siteName);

	/**
	 * The check takes a SiteType, consistent with getSitesByExternalId returning a list rather
	 * than one site.
	 */
	public boolean isExternalSiteIdAlreadyUsed(String externalId, SiteType type);
}
