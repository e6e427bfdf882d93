/*
 * Exercises the site manager bean end to end in the embedded container: creating and linking
 * logical, distribution and tracking sites, lookups, targeting titles, site copies, distribution
 * through the workflow engine, status updates, deletion guards and dashboard counts. The container
 * and database are shared by all tests of the class, so each test builds its own sites and titles
 * through targeted() with a unique name prefix. The WorkflowEngine and TargetingRules beans are
 * looked up so tests can register templates and rules and inspect the processes the manager
 * starts.
 */
package com.ericsson.cms.sites.core;

import static com.ericsson.cms.sites.core.entities.DistributionOption.*;
import static com.ericsson.cms.sites.core.entities.DistributionStatus.*;
import static org.junit.Assert.*;

import com.ericsson.cms.sites.ContainerTest;
import com.ericsson.cms.sites.core.entities.*;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import rules.TargetingRules;
import workflow.WorkflowEngine;

public class SiteManagerTest extends ContainerTest {

	private static WorkflowEngine engine;

	private static TargetingRules rules;

	@BeforeClass
	public static void lookupStandIns() throws Exception {
		engine = lookup("WorkflowEngine");
		rules = lookup("TargetingRules");
	}

	/**
	 * The external id is "ext-" plus the name, so a site named "lookup-d" has the external id
	 * "ext-lookup-d" that findsSites searches for.
	 */
	private static <S extends Site> S named(S site, String name) {
		site.setName(name);
		site.setExternalId("ext-" + name);
		return site;
	}

	/**
	 * Every site made here uses the "ftp" template with one "host" parameter equal to its name and
	 * is activated; the engine process expected in the distribution test depends on exactly these
	 * values.
	 */
	private static DistributionSite distributionSite(String name, Integer parentId, DistributionOption option)
			throws Exception {
		DistributionSite site = named(new DistributionSite(), name);
		site.setDistributionOption(option);
		site.setDistTemplateName("ftp");
		site.setDistConfParams(Map.of("host", name));
		sites.createDistributionSite(site, parentId);
		sites.activate(site.getId());
		return site;
	}

	/** An active distribution site under a logical site, with a tracking site, and a title targeted to them. */
	private record Targeted(LogicalSite logical, DistributionSite distribution, TrackingSite tracking, long titleId,
			Title copy) {
	}

	/**
	 * Builds the fixture and checks that target() reports the distribution site as newly targeted.
	 * Of the title's site copies, the one with a distribution site title is kept as copy; the
	 * other copy goes with the tracking site title, as the count of two and then one in the copy
	 * test shows.
	 */
	private static Targeted targeted(String name, DistributionOption option) throws Exception {
		LogicalSite logical = sites.createLogicalSite(named(new LogicalSite(), name + "-l"));
		DistributionSite distribution = distributionSite(name + "-d", logical.getId(), option);
		TrackingSite tracking = sites.createTrackingSite(named(new TrackingSite(), name + "-t"), distribution.getId());
		long titleId = title(name);
		assertEquals(Set.of(distribution), sites.target(titleId, List.of(distribution.getId())));
		return new Targeted(logical, distribution, tracking, titleId,
				sites.getSiteCopies(titleId).stream().filter(copy -> sites.getDistributionSiteTitle(copy.getId()) != null)
						.findFirst().get());
	}

	@Test
	public void createsSitesWithAndWithoutParent() throws Exception {
		Targeted f = targeted("tree", MANUAL);
		// A null parent id gives a site with no parents.
		DistributionSite orphan = sites.createDistributionSite(named(new DistributionSite(), "tree-orphan"), null);
		assertEquals(Set.of(f.logical()), sites.getSite(f.distribution().getId()).getSiteParents());
		assertEquals(Set.of(f.distribution()), sites.getSite(f.tracking().getId()).getSiteParents());
		assertEquals(Set.of(f.tracking()), sites.getSite(f.distribution().getId()).getSiteChildren());
		assertTrue(sites.getSite(orphan.getId()).getSiteParents().isEmpty());
	}

	@Test
	public void findsSites() throws Exception {
		Targeted f = targeted("lookup", MANUAL);
		// This site is never activated, so it is top-level and missing from the active
		// distribution sites.
		DistributionSite inactive = sites.createDistributionSite(named(new DistributionSite(), "lookup-inactive"), null);
		assertEquals(f.tracking(), sites.getSiteByName("lookup-t"));
		assertEquals(List.of(f.distribution()), sites.getSitesByExternalId("ext-lookup-d"));
		assertTrue(sites.getAllSites().containsAll(List.of(f.logical(), f.distribution(), f.tracking())));
		// Only parentless sites are top-level: the logical and orphan sites are listed, the
		// distribution and tracking sites under them are not.
		List<Site> topLevel = sites.getTopLevelSites();
		assertTrue(topLevel.containsAll(List.of(f.logical(), inactive)));
		assertFalse(topLevel.contains(f.distribution()) || topLevel.contains(f.tracking()));
		assertTrue(sites.getActiveDistributionSites().contains(f.distribution()));
		assertFalse(sites.getActiveDistributionSites().contains(inactive));
		assertTrue(sites.isSiteNameAlreadyUsed("lookup-l"));
		assertFalse(sites.isSiteNameAlreadyUsed("lookup-none"));
		// External ids are checked per site type, so the tracking site's external id does not
		// count as used for distribution sites.
		assertTrue(sites.isExternalSiteIdAlreadyUsed("ext-lookup-t", SiteType.TRACKING));
		assertFalse(sites.isExternalSiteIdAlreadyUsed("ext-lookup-t", SiteType.DISTRIBUTION));
	}

	@Test
	public void savesAndUpdatesPropertiesKeepingRelations() throws Exception {
		Targeted f = targeted("edit", MANUAL);
		// edited is a fresh object with only id, name, external id and metadata format set; the
		// stored site takes these properties while its tracking child and logical parent stay, as
		// the asserts below check.
		DistributionSite edited = named(new DistributionSite(), "edit-renamed");
		edited.setId(f.distribution().getId());
		edited.setMetadataFormat("xml");
		sites.updateSiteProperties(edited);
		DistributionSite stored = (DistributionSite) sites.getSite(edited.getId());
		assertEquals("xml", stored.getMetadataFormat());
		assertEquals(Set.of(f.tracking()), stored.getSiteChildren());
		assertEquals(f.logical(), stored.getParent());
		// save() persists a change to a loaded site and keeps the new name set by
		// updateSiteProperties, so the site is found under it.
		stored.setAlertDelayPeriod(7);
		sites.save(stored);
		assertEquals(7, (int) ((DistributionSite) sites.getSiteByName("edit-renamed")).getAlertDelayPeriod());
	}

	@Test
	public void sharesTrackingSitesBetweenDistributionSites() throws Exception {
		Targeted f = targeted("shared", MANUAL);
		DistributionSite other = distributionSite("shared-other", null, MANUAL);
		// A tracking site is offered for sharing to distribution sites it is not yet under, and
		// not to its own parent.
		assertTrue(sites.getShareableTrackingSites(other.getId()).contains(f.tracking()));
		assertFalse(sites.getShareableTrackingSites(f.distribution().getId()).contains(f.tracking()));
		sites.associateTrackingSites(Set.of(f.tracking().getId()), other.getId());
		assertEquals(Set.of(f.distribution(), other), sites.getSite(f.tracking().getId()).getSiteParents());
		assertEquals(Set.of(f.tracking()), sites.getSite(other.getId()).getSiteChildren());
		// Removing the link to the first parent leaves the tracking site under other only and the
		// first parent with no children.
		sites.dissociateTrackingSite(f.distribution().getId(), f.tracking().getId());
		assertEquals(Set.of(other), sites.getSite(f.tracking().getId()).getSiteParents());
		assertTrue(sites.getSite(f.distribution().getId()).getSiteChildren().isEmpty());
	}

	@Test
	public void deleteRefusesSitesWithTitlesRulesOrJobsAndRemovesOthers() throws Exception {
		// AUTOMATIC makes distribute() start an engine job for the site; with the targeted title
		// and the rule added next, delete finds three kinds of associated entities.
		Targeted f = targeted("delete", AUTOMATIC);
		sites.distribute(f.titleId());
		rules.addRule("delete.*", f.distribution().getId());
		try {
			sites.delete(f.distribution().getId());
			fail();
		} catch (EntitiesAssociatedException e) {
			// The message lists each associated entity type in the order TITLES, RULES, JOBS, with
			// the one targeted title counted in brackets.
			assertTrue(e.getMessage(), e.getMessage().contains("[TITLES (1), RULES, JOBS]"));
		}
		// The tracking site title is removed first so the tracking site has no titles when it is
		// deleted.
		sites.deleteTrackingSiteTitle(f.titleId(), f.tracking().getId());
		sites.delete(f.tracking().getId());
		sites.delete(f.logical().getId());
		assertNull(sites.getSite(f.tracking().getId()));
		assertNull(sites.getSite(f.logical().getId()));
		// Deleting the parent logical site and the child tracking site also drops their links from
		// the distribution site that stays.
		assertEquals(Set.of(), sites.getSite(f.distribution().getId()).getSiteParents());
		assertEquals(Set.of(), sites.getSite(f.distribution().getId()).getSiteChildren());
	}

	@Test
	public void activatesAndInactivatesKnownSitesOnly() throws Exception {
		DistributionSite site = distributionSite("active", null, MANUAL);
		assertTrue(sites.getSite(site.getId()).isActive());
		sites.inactivate(site.getId());
		assertFalse(sites.getSite(site.getId()).isActive());
		// Id -1 names no site here, and both calls throw SiteManagementException instead of
		// ignoring it.
		assertThrows(SiteManagementException.class, () -> sites.activate(-1));
		assertThrows(SiteManagementException.class, () -> sites.inactivate(-1));
	}

	@Test
	public void listsTheWorkflowEngineTemplates() {
		// The registered template's name and parameter set come back through both template queries
		// of the site manager.
		engine.registerTemplate("template", Set.of("host", "path"));
		assertTrue(sites.getDistributionTemplateNames().contains("template"));
		assertTrue(sites.getDistributionTemplatesInfo().stream()
				.anyMatch(info -> info.getName().equals("template") && info.getParameterNames().equals(Set.of("host", "path"))));
	}

	@Test
	public void makesOneSiteCopyPerSiteAndRefusesLogicalSitesAndUnknownTitles() throws Exception {
		Targeted f = targeted("copy", MANUAL);
		// Asking again for the same title and site returns the existing copy's id, not a new copy.
		assertEquals(f.copy().getId(), sites.createSiteCopy(f.titleId(), f.distribution().getId()).getId());
		assertEquals("copy", f.copy().getName());
		// The copy is a title of its own with its own id, carrying the master title's name.
		assertNotEquals(f.titleId(), f.copy().getId());
		TrackingSiteTitle tracked = sites.getTrackingSiteTitle(f.titleId(), f.tracking().getId());
		assertEquals(TrackingStatus.PENDING, tracked.getStatus());
		assertEquals(List.of(tracked.getId()), sites.getTrackingSiteTitles(f.titleId()).stream().map(t -> t.getId()).toList());
		// Two copies exist, one per site title; deleting the tracking site title leaves only the
		// distribution copy.
		assertEquals(2, sites.getSiteCopies(f.titleId()).size());
		sites.deleteTrackingSiteTitle(f.titleId(), f.tracking().getId());
		assertEquals(List.of(f.copy().getId()), sites.getSiteCopies(f.titleId()).stream().map(Title::getId).toList());
		// Copies are refused for logical sites and for the unknown title id -1.
		assertThrows(SiteManagementException.class, () -> sites.createSiteCopy(f.titleId(), f.logical().getId()));
		assertThrows(SiteManagementException.class, () -> sites.createSiteCopy(-1, f.distribution().getId()));
	}

	@Test
	public void targetsActiveSitesNotYetTargetedAndByRules() throws Exception {
		Targeted f = targeted("rules", MANUAL);
		DistributionSite inactive = sites.createDistributionSite(named(new DistributionSite(), "rules-inactive"), null);
		// The site already targeted and the inactive site are both skipped, so the call returns an
		// empty set and the existing site title stays TARGETED.
		assertEquals(Set.of(), sites.target(f.titleId(), List.of(f.distribution().getId(), inactive.getId())));
		assertEquals(TARGETED, sites.getDistributionSiteTitle(f.copy().getId()).getStatus());
		DistributionSite ruled = distributionSite("rules-ruled", null, MANUAL);
		// The new rule links the pattern "rules" to the new site, and rule targeting of the title
		// named "rules" adds just that site.
		rules.addRule("rules", ruled.getId());
		assertEquals(Set.of(ruled), sites.targetWithRules(f.titleId()).getTargetedSites());
		// An unknown title id yields a result carrying a failure message instead of an exception.
		assertNotNull(sites.targetWithRules(-1).getFailureMessage());
	}

	@Test
	public void distributesAutomaticSitesThroughTheEngineAndManualSitesWhenReady() throws Exception {
		Targeted automatic = targeted("auto", AUTOMATIC);
		Targeted manual = targeted("manual", MANUAL);
		// The automatic site's copy goes to the engine at once and is IN_PROGRESS, while
		// distribute(titleId) on the manual site only marks its copy READY.
		sites.distribute(automatic.distribution().getId(), List.of(automatic.titleId()));
		sites.distribute(manual.titleId());
		assertEquals(IN_PROGRESS, sites.getDistributionSiteTitle(automatic.copy().getId()).getStatus());
		// The last process started must hold the site's "ftp" template, its host parameter and the
		// copy's id; the generated process id is taken over so record equality compares the rest.
		WorkflowEngine.Process process = engine.getProcesses().get(engine.getProcesses().size() - 1);
		assertEquals(new WorkflowEngine.Process(process.id(), "ftp", Map.of("host", "auto-d"),
				automatic.copy().getId()), process);
		assertEquals(READY, sites.getDistributionSiteTitle(manual.copy().getId()).getStatus());
		// The READY copy of the manual site is handed to the engine and becomes IN_PROGRESS.
		sites.distributeReadyTitlesImmediately(manual.distribution().getId());
		assertEquals(IN_PROGRESS, sites.getDistributionSiteTitle(manual.copy().getId()).getStatus());
		// Only the known title comes back in the returned list; the unknown id -1 is left out.
		assertEquals(List.of(manual.titleId()),
				sites.distributeImmediately(manual.distribution().getId(), List.of(manual.titleId(), -1L)));
		assertEquals(manual.copy().getId(), engine.getProcesses().get(engine.getProcesses().size() - 1).titleId());
	}

	@Test
	public void updatesDistributionAndTrackingStatuses() throws Exception {
		Targeted f = targeted("status", AUTOMATIC);
		sites.updateDistributionStatus(f.copy().getId(), DISTRIBUTED);
		assertEquals(DISTRIBUTED, sites.getDistributionSiteTitle(f.copy().getId()).getStatus());
		// The tracking status is set with the distribution site id and master title id, not with
		// the copy id used for distribution status.
		sites.updateTrackingStatus(f.distribution().getId(), f.titleId(), TrackingStatus.IN_PROGRESS);
		sites.distribute(f.titleId());
		// After distribute() runs again, the sweep turns the copy to FAILED and the tracking site
		// title to FAILED as well.
		sites.updateTitlesStatusFromInProgressToFailed();
		assertEquals(FAILED, sites.getDistributionSiteTitle(f.copy().getId()).getStatus());
		assertEquals(TrackingStatus.FAILED, sites.getTrackingSiteTitle(f.titleId(), f.tracking().getId()).getStatus());
	}

	@Test
	public void looksUpSiteTitles() throws Exception {
		Targeted f = targeted("titles", MANUAL);
		Targeted g = targeted("titles-g", MANUAL);
		DistributionSiteTitle siteTitle = sites.getDistributionSiteTitle(f.copy().getId());
		assertEquals(f.distribution(), sites.getAssociatedDistributionSite(f.copy().getId()));
		assertEquals(siteTitle.getId(), sites.getDistributionSiteTitleById(siteTitle.getId()).getId());
		// titleId is a long and the site ids are ints, so the two getDistributionSiteTitles calls
		// reach different overloads; all four lookups must find only this one site title.
		for (List<DistributionSiteTitle> found : List.of(sites.getDistributionSiteTitles(f.titleId()),
				sites.getDistributionSiteTitlesByMasterTitleId(f.titleId()),
				sites.getDistributionSiteTitles(f.distribution().getId()),
				sites.getDistributionSiteTitlesOfLogicalSite(f.logical().getId()))) {
			assertEquals(List.of(siteTitle.getId()), found.stream().map(t -> t.getId()).toList());
		}
		sites.updateDistributionStatus(f.copy().getId(), DISTRIBUTED);
		// The pause gives g's status change a later time than f's, so the activity list can order
		// them.
		Thread.sleep(5);
		sites.updateDistributionStatus(g.copy().getId(), DISTRIBUTED);
		assertTrue(sites.getDistributionSiteTitlesByStatus(DISTRIBUTED).stream().anyMatch(t -> t.getId().equals(siteTitle.getId())));
		assertTrue(sites.getTrackingSiteTitlesByStatus(TrackingStatus.PENDING).stream().anyMatch(t -> t.getMasterTitleId() == f.titleId()));
		// Offset 0 and size 2 with false return g before f, the later status change first.
		assertEquals(List.of(g.copy().getId(), f.copy().getId()), sites.getRecentDistributionActivity(
				List.of(DISTRIBUTED), 0, 2, false).stream().map(t -> t.getTitle().getId()).toList());
		// Offset 1 and size 1 skip g and return f; adding FAILED to the statuses changes nothing
		// because neither copy has failed.
		assertEquals(f.copy().getId(), sites.getRecentDistributionActivity(List.of(DISTRIBUTED, FAILED), 1, 1, false).get(0).getTitle().getId());
	}

	@Test
	public void removesTitlesWithTheirCopiesAndPurgesSiteTitles() throws Exception {
		Targeted f = targeted("purge", MANUAL);
		Targeted g = targeted("purge-g", MANUAL);
		// delete with a long title id removes the title and its copies but leaves the site, after
		// which no new copy can be made for that title.
		sites.delete(f.titleId());
		assertNotNull(sites.getSite(f.distribution().getId()));
		assertEquals(List.of(), sites.getSiteCopies(f.titleId()));
		assertThrows(SiteManagementException.class, () -> sites.createSiteCopy(f.titleId(), f.distribution().getId()));
		// Purging returns an empty map here and removes the distribution site titles of g, while
		// its tracking site title stays.
		assertEquals(Map.of(), sites.purgeSiteTitles(g.distribution().getId()));
		assertEquals(List.of(), sites.getDistributionSiteTitles(g.titleId()));
		assertEquals(1, sites.getTrackingSiteTitles(g.titleId()).size());
	}

	@Test
	public void countsTitlesAndStatusesForTheDashboard() throws Exception {
		// start is taken before the fixture so the time window covers both targetings.
		long start = System.currentTimeMillis();
		Targeted f = targeted("dashboard", MANUAL);
		long second = title("dashboard-second");
		sites.target(second, List.of(f.distribution().getId()));
		int logical = f.logical().getId(), distribution = f.distribution().getId();
		// Two master titles are now targeted to the site, so both the logical and the distribution
		// site count 2.
		assertEquals(2, sites.getMasterTitleCountOfLogicalSite(logical));
		assertEquals(2, sites.getMasterTitleCountOfDistributionSite(distribution));
		// With a page of one, false returns the newer second title and true the older fixture
		// title.
		assertEquals(List.of(second), sites.getMasterTitleIdsOfLogicalSite(logical, 0, 1, false));
		assertEquals(List.of(f.titleId()), sites.getMasterTitleIdsOfDistributionSite(distribution, 0, 1, true));
		long now = System.currentTimeMillis();
		// Each entry pairs a status with its count: true gives both site titles as TARGETED, false
		// gives none here, and a window after now gives none either.
		assertEquals(List.of(List.of(TARGETED, 2L)), sites.getAggDistStatusCountsOfLogicalSite(logical, true, start, now));
		assertEquals(List.of(), sites.getAggDistStatusCountsOfLogicalSite(logical, false, start, now));
		assertEquals(List.of(), sites.getAggDistStatusCountsOfDistributionSite(distribution, false, now + 1, now + 2));
		assertEquals(List.of(List.of(TrackingStatus.PENDING, 2L)),
				sites.getAggTrackStatusCountsOfLogicalSite(logical, true, start, now));
		assertEquals(List.of(List.of(TrackingStatus.PENDING, 2L)),
				sites.getAggTrackStatusCountsOfDistributionSite(distribution, true, start, now));
		// A failed copy makes the distribution site count as in error, and a failed tracking
		// status is set for the second title.
		sites.updateDistributionStatus(f.copy().getId(), FAILED);
		sites.updateTrackingStatus(distribution, second, TrackingStatus.FAILED);
		assertTrue(sites.getActiveDistributionSitesInError().contains(distribution));
		// The tracking site was never activated, so it is not reported by name until it is
		// activated.
		assertFalse(sites.getActiveTrackingSitesInError().contains("dashboard-t"));
		sites.activate(f.tracking().getId());
		assertTrue(sites.getActiveTrackingSitesInError().contains("dashboard-t"));
	}
}
