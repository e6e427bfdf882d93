/*
 * Stores and queries sites and the per-site copies of master titles through a JPA EntityManager,
 * and drives targeting, distribution and deletion of those copies. Most queries go through the
 * query helper, which binds positional parameters ?1, ?2 in argument order. The first helper turns
 * a query into its first row or null, and find turns a missing row into SiteManagementException.
 * Targeting creates, for each site, a Title copy plus a DistributionSiteTitle or TrackingSiteTitle
 * through createSiteCopy. Distribution then either marks those copies READY or, for AUTOMATIC
 * sites, starts a workflow and marks them IN_PROGRESS. Status and link changes are made on managed
 * entities and are written when the persistence context flushes, with no explicit save call.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.EntitiesAssociatedException.EntityType;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteTitle;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import rules.TargetingRules;
import workflow.WorkflowEngine;

/**
 * The Site Manager service, keeping sites and their titles in the persistence unit.
 */
@Stateless
public class SiteManager implements ISiteManager {

	/**
	 * JPQL prefix ending in "x.", so callers append a condition on a DistributionSiteTitle path;
	 * "status = ?1" gives "select x from DistributionSiteTitle x where x.status = ?1".
	 */
	private static final String SELECT_DISTRIBUTION_SITE_TITLES = "select x from DistributionSiteTitle x where x.";

	/**
	 * Same prefix for TrackingSiteTitle; removeSiteTitles appends one condition to both prefixes
	 * so a single condition covers both kinds of copies.
	 */
	private static final String SELECT_TRACKING_SITE_TITLES = "select x from TrackingSiteTitle x where x.";

	/**
	 * Entities read through this context are managed, so setter calls on them such as setStatus,
	 * setActive or addChild are persisted without a merge.
	 */
	@PersistenceContext
	private EntityManager em;

	/**
	 * Supplies the template map read by the template methods and starts the workflows in
	 * distributeImmediately.
	 */
	@EJB
	private WorkflowEngine workflowEngine;

	/**
	 * Used by delete, where existing rules block deletion, and by targetWithRules, which asks it
	 * for the site ids matching a title name.
	 */
	@EJB
	private TargetingRules targetingRules;

	/**
	 * Told when a site is activated, inactivated or deleted, so that monitoring follows the site.
	 */
	@EJB
	private IStatusPluginManager statusPluginManager;

	/**
	 * The i-th argument is bound to ?(i+1): for "where a = ?1 and b = ?2" with arguments (x, y), x
	 * goes to a and y goes to b. The argument order must match the placeholder numbers.
	 */
	private Query query(String jpql, Object... parameters) {
		Query query = em.createQuery(jpql);
		for (int i = 0; i < parameters.length; i++) {
			query.setParameter(i + 1, parameters[i]);
		}
		return query;
	}

	/**
	 * Yields null when there are no rows, where getSingleResult would throw. The cast is
	 * unchecked, so the caller's target type must match the selected type.
	 */
	private static <T> T first(Query query) {
		return (T) query.getResultStream().findFirst().orElse(null);
	}

	/**
	 * Like em.find, but a missing entity becomes a SiteManagementException with a message such as
	 * "No title 42", built from name and id.
	 */
	private <T> T find(Class<T> type, Object id, String name) throws SiteManagementException {
		T found = em.find(type, id);
		if (found == null) {
			throw new SiteManagementException("No " + name + " " + id);
		}
		return found;
	}

	@Override
	public Site getSite(int id) {
		// Null when no site has the id.
		return em.find(Site.class, id);
	}

	@Override
	public Site getSiteByName(String name) {
		// Null when no site has the name; isSiteNameAlreadyUsed relies on this.
		return first(query("select s from Site s where s.name = ?1", name));
	}

	@Override
	public List<Site> getSitesByExternalId(String externalSiteId) {
		return query("select s from Site s where s.externalId = ?1", externalSiteId).getResultList();
	}

	@Override
	public List<Site> getAllSites() {
		return query("select s from Site s order by s.id").getResultList();
	}

	@Override
	public List<Site> getTopLevelSites() {
		// A top-level site has no parents. The filter runs in memory over every site, so the
		// result keeps the id order of getAllSites.
		return getAllSites().stream().filter(s -> s.getSiteParents().isEmpty()).collect(Collectors.toList());
	}

	@Override
	public List<DistributionSite> getActiveDistributionSites() {
		return query("select s from DistributionSite s where s.active = true").getResultList();
	}

	@Override
	public List<TrackingSite> getShareableTrackingSites(int distributionSiteId) {
		// Tracking sites whose parents do not yet include this distribution site, that is, the
		// ones it could still add as children.
		return query("select t from TrackingSite t where ?1 not member of t.parents",
				em.find(DistributionSite.class, distributionSiteId)).getResultList();
	}

	@Override
	public List<Title> getSiteCopies(long titleId) {
		// Distribution copies come first, then tracking copies are appended to the same list.
		List<Title> copies = query("select x.title from DistributionSiteTitle x where x.masterTitleId = ?1", titleId)
				.getResultList();
		copies.addAll(query("select x.title from TrackingSiteTitle x where x.masterTitleId = ?1", titleId)
				.getResultList());
		return copies;
	}

	@Override
	public DistributionSite getAssociatedDistributionSite(long siteTitleId) {
		// The lookup is by the copy's own title id, not the master title id.
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		return siteTitle == null ? null : siteTitle.getSite();
	}

	@Override
	public DistributionSiteTitle getDistributionSiteTitleById(long distributionSiteTitleId) {
		return em.find(DistributionSiteTitle.class, distributionSiteTitleId);
	}

	@Override
	public DistributionSiteTitle getDistributionSiteTitle(long siteTitleId) {
		// Matches x.title.id, the copy's Title. The getDistributionSiteTitles overloads match
		// masterTitleId or site.id instead.
		return first(query(SELECT_DISTRIBUTION_SITE_TITLES + "title.id = ?1", siteTitleId));
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitles(long titleId) {
		// The long overload filters by master title and the int overload by site. Java chooses by
		// argument type, so an int argument selects the site query.
		return query(SELECT_DISTRIBUTION_SITE_TITLES + "masterTitleId = ?1", titleId).getResultList();
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitles(int siteId) {
		return query(SELECT_DISTRIBUTION_SITE_TITLES + "site.id = ?1", siteId).getResultList();
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesByStatus(DistributionStatus dStatus) {
		return query(SELECT_DISTRIBUTION_SITE_TITLES + "status = ?1", dStatus).getResultList();
	}

	@Override
	public List<TrackingSiteTitle> getTrackingSiteTitlesByStatus(TrackingStatus tStatus) {
		return query(SELECT_TRACKING_SITE_TITLES + "status = ?1", tStatus).getResultList();
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesOfLogicalSite(int siteId) {
		// Copies held by distribution sites whose parent is the given logical site.
		return query(SELECT_DISTRIBUTION_SITE_TITLES + "site.parent.id = ?1", siteId).getResultList();
	}

	@Override
	public List<TrackingSiteTitle> getTrackingSiteTitles(long titleId) {
		return query(SELECT_TRACKING_SITE_TITLES + "masterTitleId = ?1", titleId).getResultList();
	}

	@Override
	public TrackingSiteTitle getTrackingSiteTitle(long titleId, int siteId) {
		// Null when that tracking site has no copy of the master title.
		return first(query(SELECT_TRACKING_SITE_TITLES + "masterTitleId = ?1 and x.site.id = ?2", titleId, siteId));
	}

	@Override
	public LogicalSite createLogicalSite(LogicalSite logicalSite) {
		em.persist(logicalSite);
		return logicalSite;
	}

	@Override
	public DistributionSite createDistributionSite(DistributionSite distSite, Integer parentId) {
		// Both sides of the parent link are set before persisting, so the loaded LogicalSite's
		// children also include the new site.
		if (parentId != null) {
			LogicalSite parent = em.find(LogicalSite.class, parentId);
			distSite.setParent(parent);
			parent.addChild(distSite);
		}
		em.persist(distSite);
		return distSite;
	}

	@Override
	public TrackingSite createTrackingSite(TrackingSite trackingSite, Integer parentId) {
		// Persisted before it is linked, because associateTrackingSites looks the site up again by
		// id with em.find.
		em.persist(trackingSite);
		if (parentId != null) {
			associateTrackingSites(Set.of(trackingSite.getId()), parentId);
		}
		return trackingSite;
	}

	@Override
	public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) {
		DistributionSite distSite = em.find(DistributionSite.class, distributionSiteId);
		for (Integer trackingSiteId : trackingSiteIds) {
			TrackingSite trackingSite = em.find(TrackingSite.class, trackingSiteId);
			distSite.addChild(trackingSite);
			trackingSite.addParent(distSite);
		}
	}

	@Override
	public void dissociateTrackingSite(int distSiteId, int trackingSiteId) {
		// Removes the link from both sides, the reverse of associateTrackingSites.
		DistributionSite distSite = em.find(DistributionSite.class, distSiteId);
		TrackingSite trackingSite = em.find(TrackingSite.class, trackingSiteId);
		distSite.removeChild(trackingSite);
		trackingSite.getParents().remove(distSite);
	}

	@Override
	public Site save(Site site) {
		// merge returns the managed instance. The argument stays detached, so callers should keep
		// the returned site.
		return em.merge(site);
	}

	@Override
	public Site updateSiteProperties(Site site) {
		// Copies only the editable properties onto the stored site instead of merging the whole
		// object, so relations and the active flag stay as stored. The argument must be the same
		// subtype as the stored site, because the stored site is cast to that subtype.
		Site stored = em.find(Site.class, site.getId());
		stored.setName(site.getName());
		stored.setExternalId(site.getExternalId());
		if (site instanceof DistributionSite from) {
			DistributionSite to = (DistributionSite) stored;
			to.setMetadataFormat(from.getMetadataFormat());
			to.setFileLookupKeys(from.getFileLookupKeys());
			to.setDistributionOption(from.getDistributionOption());
			to.setAlertDelayPeriod(from.getAlertDelayPeriod());
			to.setDistTemplateName(from.getDistTemplateName());
			to.setDistConfParams(from.getDistConfParams());
			to.setAssociatedResourceId(from.getAssociatedResourceId());
		} else if (site instanceof TrackingSite from) {
			((TrackingSite) stored).setAlertDelayPeriod(from.getAlertDelayPeriod());
		}
		return stored;
	}

	@Override
	public void delete(int siteId) throws EntitiesAssociatedException {
		Site site = em.find(Site.class, siteId);
		EntitiesAssociatedException associated = new EntitiesAssociatedException(site);
		// Tracking sites keep copies in TrackingSiteTitle; logical and distribution sites are
		// counted in DistributionSiteTitle.
		String siteTitles = site.getType() == SiteType.TRACKING ? "TrackingSiteTitle" : "DistributionSiteTitle";
		// A JPQL count comes back as a Number, hence the cast and intValue.
		Number titles = (Number) query("select count(x) from " + siteTitles + " x where x.site.id = ?1", siteId)
				.getSingleResult();
		if (titles.intValue() > 0) {
			associated.addAssociatedEntity(EntityType.TITLES, titles.toString());
		}
		if (targetingRules.hasRules(siteId)) {
			associated.addAssociatedEntity(EntityType.RULES);
		}
		if (site instanceof DistributionSite
				&& first(query(SELECT_DISTRIBUTION_SITE_TITLES + "site.id = ?1 and x.status = ?2", siteId,
						DistributionStatus.IN_PROGRESS)) != null) {
			associated.addAssociatedEntity(EntityType.JOBS);
		}
		if (associated.hasEntities()) {
			throw associated;
		}
		// Plug-in associations are removed only after every check passes, so a refused deletion
		// leaves monitoring as it was.
		statusPluginManager.dissociateAllPluginsForSite(siteId);
		// Children of a logical site are detached rather than deleted, and a tracking site is
		// unlinked from each distribution parent before removal.
		if (site instanceof LogicalSite logical) {
			logical.getChildren().forEach(child -> child.setParent(null));
		} else if (site instanceof TrackingSite) {
			site.getSiteParents().forEach(parent -> dissociateTrackingSite(parent.getId(), siteId));
		}
		em.remove(site);
	}

	@Override
	public void activate(int siteId) throws SiteManagementException {
		// find throws for an unknown id, so the plug-ins are never started for a missing site.
		setActive(siteId, true);
		statusPluginManager.startMonitoringWithAllPluginsForSite(siteId);
	}

	@Override
	public void inactivate(int siteId) throws SiteManagementException {
		setActive(siteId, false);
		statusPluginManager.stopMonitoringWithAllPluginsForSite(siteId);
	}

	private void setActive(int siteId, boolean active) throws SiteManagementException {
		// The site is managed, so the changed flag is saved without a merge.
		find(Site.class, siteId, "site").setActive(active);
	}

	@Override
	public Set<TemplateInfo> getDistributionTemplatesInfo() {
		// Each template entry becomes a TemplateInfo of its key, the name, and its value, the
		// parameter names.
		return workflowEngine.getTemplates().entrySet().stream()
				.map(template -> new TemplateInfo(template.getKey(), template.getValue())).collect(Collectors.toSet());
	}

	@Override
	public Set<String> getDistributionTemplateNames() {
		// Copied into a new HashSet, so callers never hold the engine's own key set.
		return new HashSet<>(workflowEngine.getTemplates().keySet());
	}

	@Override
	public Title createSiteCopy(long titleId, int siteId) throws SiteManagementException {
		// Returns the site's existing copy if it has one, so repeated calls are harmless.
		// Otherwise it creates a Title with the master's name and a site title linking site,
		// master id and copy. It throws for a missing title, a missing site or a logical site.
		Title master = find(Title.class, titleId, "title");
		Site site = em.find(Site.class, siteId);
		if (site == null || site.getType() == SiteType.LOGICAL) {
			throw new SiteManagementException("No distribution or tracking site " + siteId);
		}
		boolean tracking = site instanceof TrackingSite;
		// The two helpers take their ids in opposite orders: (titleId, siteId) for tracking and
		// (siteId, titleId) for distribution.
		SiteTitle siteTitle = tracking ? getTrackingSiteTitle(titleId, siteId) : getSiteTitle(siteId, titleId);
		if (siteTitle == null) {
			Title copy = new Title();
			copy.setName(master.getName());
			// The copy is persisted before the site title that refers to it.
			em.persist(copy);
			siteTitle = tracking ? new TrackingSiteTitle() : new DistributionSiteTitle();
			siteTitle.setSite(site);
			siteTitle.setMasterTitleId(titleId);
			siteTitle.setTitle(copy);
			// Tracking copies start PENDING and distribution copies start TARGETED. setStatus also
			// stamps statusTime, which the status counts and recent-activity ordering read.
			siteTitle.setStatus(tracking ? TrackingStatus.PENDING : DistributionStatus.TARGETED);
			em.persist(siteTitle);
		}
		return siteTitle.getTitle();
	}

	private DistributionSiteTitle getSiteTitle(int siteId, long titleId) {
		return first(query(SELECT_DISTRIBUTION_SITE_TITLES + "site.id = ?1 and x.masterTitleId = ?2", siteId, titleId));
	}

	@Override
	public Set<Site> target(long titleId, List<Integer> distributionSiteIds) throws SiteManagementException {
		// Targets only active distribution sites that have no copy yet; missing, inactive or
		// already targeted ids are skipped silently. For ids [1, 2] where site 2 already has a
		// copy, the result is {site 1}, and a second call with the same ids returns an empty set.
		// Each targeted site's tracking children also get copies, reusing any a child already has.
		Set<Site> targeted = new HashSet<>();
		for (Integer siteId : distributionSiteIds) {
			DistributionSite site = em.find(DistributionSite.class, siteId);
			if (site != null && site.isActive() && getSiteTitle(siteId, titleId) == null) {
				createSiteCopy(titleId, siteId);
				for (Site trackingSite : site.getSiteChildren()) {
					createSiteCopy(titleId, trackingSite.getId());
				}
				targeted.add(site);
			}
		}
		return targeted;
	}

	@Override
	public TargetResult targetWithRules(long titleId) {
		TargetResult result = new TargetResult();
		try {
			// The title is looked up before the rules run. A failure is stored as a message
			// instead of being thrown, leaving targetedSites null.
			result.setTargetedSites(target(titleId, targetingRules.getMatchingSiteIds(find(Title.class, titleId, "title").getName())));
		} catch (SiteManagementException e) {
			result.setFailureMessage(e.getMessage());
		}
		return result;
	}

	@Override
	public void distribute(int siteId, List<Long> mastertitleIds) throws SiteManagementException {
		// AUTOMATIC sites distribute at once. Other sites only have their copies marked READY, to
		// be sent later by distributeReadyTitlesImmediately.
		if (find(DistributionSite.class, siteId, "distribution site").getDistributionOption() == DistributionOption.AUTOMATIC) {
			distributeImmediately(siteId, mastertitleIds);
			return;
		}
		for (Long titleId : mastertitleIds) {
			DistributionSiteTitle siteTitle = getSiteTitle(siteId, titleId);
			// Master ids with no copy on this site are skipped.
			if (siteTitle != null) {
				siteTitle.setStatus(DistributionStatus.READY);
			}
		}
	}

	@Override
	public void distribute(long titleId) throws SiteManagementException {
		// Each site holding a copy is handled under its own distribution option.
		for (DistributionSiteTitle siteTitle : getDistributionSiteTitles(titleId)) {
			distribute(siteTitle.getSite().getId(), List.of(titleId));
		}
	}

	@Override
	public List<Long> distributeImmediately(int siteId, List<Long> mastertitleIds) throws SiteManagementException {
		// Starts one workflow per copy with the site's template name and parameters, passing the
		// copy's title id rather than the master id. Returns the master ids that had a copy on the
		// site.
		DistributionSite site = find(DistributionSite.class, siteId, "distribution site");
		List<Long> distributed = new ArrayList<>();
		for (Long titleId : mastertitleIds) {
			DistributionSiteTitle siteTitle = getSiteTitle(siteId, titleId);
			if (siteTitle != null) {
				workflowEngine.startDistribution(site.getDistTemplateName(), site.getDistConfParams(),
						siteTitle.getTitle().getId());
				// Set after the workflow starts, so if startDistribution throws, this copy keeps
				// its earlier status.
				siteTitle.setStatus(DistributionStatus.IN_PROGRESS);
				distributed.add(titleId);
			}
		}
		return distributed;
	}

	@Override
	public void distributeReadyTitlesImmediately(int distributionSiteId) throws SiteManagementException {
		// Master ids of this site's READY copies, passed on as the list to distribute.
		distributeImmediately(distributionSiteId, query(
				"select x.masterTitleId from DistributionSiteTitle x where x.site.id = ?1 and x.status = ?2",
				distributionSiteId, DistributionStatus.READY).getResultList());
	}

	@Override
	public void updateDistributionStatus(long titleId, DistributionStatus status) {
		// The id here is the copy's title id, because getDistributionSiteTitle matches title.id.
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(titleId);
		if (siteTitle != null) {
			siteTitle.setStatus(status);
		}
	}

	@Override
	public void updateTrackingStatus(int distSiteId, long titleId, TrackingStatus status) {
		// Updates each tracking copy of the master title held by tracking sites that have this
		// distribution site among their parents.
		List<TrackingSiteTitle> siteTitles = query(
				"select x from TrackingSiteTitle x join x.site.parents p where p.id = ?1 and x.masterTitleId = ?2",
				distSiteId, titleId).getResultList();
		siteTitles.forEach(siteTitle -> siteTitle.setStatus(status));
	}

	@Override
	public void updateTitlesStatusFromInProgressToFailed() {
		// Every copy still IN_PROGRESS, of either kind, becomes FAILED.
		getDistributionSiteTitlesByStatus(DistributionStatus.IN_PROGRESS)
				.forEach(siteTitle -> siteTitle.setStatus(DistributionStatus.FAILED));
		getTrackingSiteTitlesByStatus(TrackingStatus.IN_PROGRESS)
				.forEach(siteTitle -> siteTitle.setStatus(TrackingStatus.FAILED));
	}

	private Map<Title, Exception> removeSiteTitles(String condition, Object id) {
		// Applies the same condition to both kinds of copies. Each site title is removed before
		// its Title copy. A runtime failure is recorded under that copy and the loop goes on, so
		// the map lists only the entries that failed.
		Map<Title, Exception> failures = new HashMap<>();
		List<SiteTitle<?, ?>> siteTitles = query(SELECT_DISTRIBUTION_SITE_TITLES + condition, id).getResultList();
		siteTitles.addAll(query(SELECT_TRACKING_SITE_TITLES + condition, id).getResultList());
		for (SiteTitle<?, ?> siteTitle : siteTitles) {
			try {
				em.remove(siteTitle);
				em.remove(siteTitle.getTitle());
			} catch (RuntimeException e) {
				failures.put(siteTitle.getTitle(), e);
			}
		}
		return failures;
	}

	@Override
	public Map<Title, Exception> purgeSiteTitles(long siteIdToPurge) {
		// site.id is an Integer, so the bound value is narrowed to int; the id must fit in an int.
		return removeSiteTitles("site.id = ?1", (int) siteIdToPurge);
	}

	@Override
	@Deprecated
	public void delete(long titleId) {
		deleteTitle(titleId);
	}

	@Override
	public void deleteTitle(long titleId) {
		// Copies and their Titles go first, then the master Title; the failures map from
		// removeSiteTitles is not used here.
		removeSiteTitles("masterTitleId = ?1", titleId);
		em.remove(em.find(Title.class, titleId));
	}

	@Override
	public void deleteTrackingSiteTitle(long titleId, int siteId) {
		TrackingSiteTitle siteTitle = getTrackingSiteTitle(titleId, siteId);
		// The site title is removed before the Title copy it refers to.
		em.remove(siteTitle);
		em.remove(siteTitle.getTitle());
	}

	@Override
	public List<DistributionSiteTitle> getRecentDistributionActivity(List<DistributionStatus> statuses,
			int firstResult, int maxResults, boolean ascending) {
		// One page of copies with the given statuses, ordered by when their status last changed.
		// firstResult is a zero-based offset, so firstResult 20 with maxResults 10 yields rows 21
		// to 30.
		return query(SELECT_DISTRIBUTION_SITE_TITLES + "status in ?1 order by x.statusTime " + (ascending ? "asc" : "desc"),
				statuses)
				.setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(long masterTitleId) {
		return getDistributionSiteTitles(masterTitleId);
	}

	/**
	 * Shared from-clause for counts and id pages: copies held by the distribution sites under a
	 * logical site.
	 */
	private static final String MASTER_TITLES_OF_LOGICAL_SITE = " from DistributionSiteTitle x where x.site.parent.id = ?1";

	private static final String MASTER_TITLES_OF_DISTRIBUTION_SITE = " from DistributionSiteTitle x where x.site.id = ?1";

	@Override
	public int getMasterTitleCountOfLogicalSite(int siteId) {
		return getMasterTitleCount(MASTER_TITLES_OF_LOGICAL_SITE, siteId);
	}

	@Override
	public int getMasterTitleCountOfDistributionSite(int siteId) {
		return getMasterTitleCount(MASTER_TITLES_OF_DISTRIBUTION_SITE, siteId);
	}

	private int getMasterTitleCount(String from, int siteId) {
		// distinct counts a master title once even when several sites hold copies; master 7 copied
		// to two sites under one logical site counts as 1.
		return ((Number) query("select count(distinct x.masterTitleId)" + from, siteId).getSingleResult()).intValue();
	}

	@Override
	public List<Long> getMasterTitleIdsOfLogicalSite(int siteId, int firstResult, int maxResults, boolean ascending) {
		return getMasterTitleIds(MASTER_TITLES_OF_LOGICAL_SITE, siteId, firstResult, maxResults, ascending);
	}

	@Override
	public List<Long> getMasterTitleIdsOfDistributionSite(int siteId, int firstResult, int maxResults,
			boolean ascending) {
		return getMasterTitleIds(MASTER_TITLES_OF_DISTRIBUTION_SITE, siteId, firstResult, maxResults, ascending);
	}

	private List<Long> getMasterTitleIds(String from, int siteId, int firstResult, int maxResults, boolean ascending) {
		// Distinct master ids are sorted first and then paged, so pages stay stable between calls.
		return query("select distinct x.masterTitleId" + from + " order by x.masterTitleId " + (ascending ? "asc" : "desc"),
				siteId).setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
	}

	/**
	 * Status-wise counts of the site titles of the site, and of the sites under it when
	 * includeChildren, whose status changed in the time window.
	 */
	private List<List<?>> getStatusCounts(String siteTitles, int siteId, boolean includeChildren, long fromTime,
			long toTime) {
		// A mutable set is needed because Set.of is immutable. The loop adds children and
		// grandchildren, two levels down, and the set drops a tracking site shared by several
		// parents.
		Set<Integer> siteIds = new HashSet<>(Set.of(siteId));
		if (includeChildren) {
			for (Site child : getSite(siteId).getSiteChildren()) {
				siteIds.add(child.getId());
				child.getSiteChildren().forEach(grandChild -> siteIds.add(grandChild.getId()));
			}
		}
		// between includes both ends of the time window. Rows are grouped and ordered by status,
		// each holding a status and its count.
		List<Object[]> counts = query("select x.status, count(x) from " + siteTitles
				+ " x where x.site.id in ?1 and x.statusTime between ?2 and ?3 group by x.status order by x.status",
				siteIds, fromTime, toTime).getResultList();
		// Each Object[] row becomes a two-element list [status, count].
		return counts.stream().map(Arrays::asList).collect(Collectors.toList());
	}

	@Override
	public List<List<?>> getAggDistStatusCountsOfLogicalSite(int siteId, boolean includeChildren, long fromTime,
			long toTime) {
		// The logical and distribution variants run the same query; only the caller's choice of
		// site id differs.
		return getStatusCounts("DistributionSiteTitle", siteId, includeChildren, fromTime, toTime);
	}

	@Override
	public List<List<?>> getAggDistStatusCountsOfDistributionSite(int siteId, boolean includeChildren, long fromTime,
			long toTime) {
		return getStatusCounts("DistributionSiteTitle", siteId, includeChildren, fromTime, toTime);
	}

	@Override
	public List<List<?>> getAggTrackStatusCountsOfLogicalSite(int siteId, boolean includeChildren, long fromTime,
			long toTime) {
		return getStatusCounts("TrackingSiteTitle", siteId, includeChildren, fromTime, toTime);
	}

	@Override
	public List<List<?>> getAggTrackStatusCountsOfDistributionSite(int siteId, boolean includeChildren,
			long fromTime, long toTime) {
		return getStatusCounts("TrackingSiteTitle", siteId, includeChildren, fromTime, toTime);
	}

	@Override
	public Set<Integer> getActiveDistributionSitesInError() {
		// One row per FAILED copy; the HashSet reduces them to distinct site ids.
		return new HashSet<>(query("select x.site.id from DistributionSiteTitle x where x.site.active = true and x.status = ?1",
				DistributionStatus.FAILED).getResultList());
	}

	@Override
	public Set<String> getActiveTrackingSitesInError() {
		// Returns tracking site names, not ids, deduplicated the same way.
		return new HashSet<>(query("select x.site.name from TrackingSiteTitle x where x.site.active = true and x.status = ?1",
				TrackingStatus.FAILED).getResultList());
	}

	@Override
	public boolean isSiteNameAlreadyUsed(String siteName) {
		return getSiteByName(siteName) != null;
	}

	@Override
	public boolean isExternalSiteIdAlreadyUsed(String externalId, SiteType type) {
		// An external id only clashes within one site type, so a distribution site and a tracking
		// site may share one.
		return getSitesByExternalId(externalId).stream().anyMatch(site -> site.getType() == type);
	}
}
