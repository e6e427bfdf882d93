/*
 * Unit tests of the site entities and EntitiesAssociatedException without the container: file
 * lookup keys kept as one comma-separated string, child handling and equality across site kinds,
 * the JAXB form of a distribution site, and the associated-entities message after Java
 * serialization.
 */
package com.ericsson.cms.sites.core.entities;

import static org.junit.Assert.*;

import com.ericsson.cms.sites.core.EntitiesAssociatedException;
import com.ericsson.cms.sites.core.EntitiesAssociatedException.EntityType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXB;

import org.junit.Test;

public class EntitiesTest {

	private static <S extends Site> S site(S site, String name) {
		site.setName(name);
		return site;
	}

	@Test
	public void fileLookupKeysRoundTripThroughTheCommaSeparatedField() {
		DistributionSite site = new DistributionSite();
		site.setFileLookupKeys(List.of("a", "b"));
		assertEquals("a,b", site.getCommaSeparatedFileLookupKeys());
		assertEquals(List.of("a", "b"), site.getFileLookupKeys());
		site.setFileLookupKeys(List.of());
		// An empty key list is read back as null, not as an empty list.
		assertNull(site.getFileLookupKeys());
	}

	@Test
	public void childrenAndEqualityAcrossSiteKinds() {
		DistributionSite site = site(new DistributionSite(), "d");
		TrackingSite child = site(new TrackingSite(), "t");
		assertTrue(site.getSiteChildren().isEmpty());
		site.addChild(child);
		// Clearing the set returned by getSiteChildren leaves the stored child in place, which
		// getChildren still counts.
		site.getSiteChildren().clear();
		assertEquals(1, site.getChildren().size());
		// Removal goes by equality, so a new tracking site with the same name removes the stored
		// child.
		assertTrue(site.removeChild(site(new TrackingSite(), "t")));
		assertEquals(site, site(new DistributionSite(), "d"));
		assertEquals(site.hashCode(), site(new DistributionSite(), "d").hashCode());
		// Equal names make sites equal only within one kind; a logical or tracking site with the
		// same name differs from the distribution site.
		assertNotEquals(site, site(new LogicalSite(), "d"));
		assertNotEquals(site(new TrackingSite(), "d"), site);
	}

	@Test
	public void distributionSiteMarshalsItsOwnFieldsWithoutRelations() {
		DistributionSite site = site(new DistributionSite(), "d");
		site.setMetadataFormat("CableLabs");
		site.setParent(site(new LogicalSite(), "logical"));
		site.addChild(site(new TrackingSite(), "tracking"));
		StringWriter xml = new StringWriter();
		JAXB.marshal(site, xml);
		assertTrue(xml.toString(), xml.toString().contains("<distributionSite>"));
		assertTrue(xml.toString().contains("<name>d</name>"));
		assertTrue(xml.toString().contains("<metadataFormat>CableLabs</metadataFormat>"));
		assertTrue(xml.toString().contains("<type>DISTRIBUTION</type>"));
		// Neither the parent's nor the child's name appears, so the relations are left out of the
		// XML.
		assertFalse(xml.toString().contains("logical"));
		assertFalse(xml.toString().contains("tracking"));
	}

	@Test
	public void associatedEntitiesMessageListsEachEntityWithItsCount() throws Exception {
		EntitiesAssociatedException e = new EntitiesAssociatedException(site(new LogicalSite(), "l"));
		assertFalse(e.hasEntities());
		e.addAssociatedEntity(EntityType.TITLES, "3");
		e.addAssociatedEntity(EntityType.JOBS);
		assertTrue(e.hasEntities());
		// The count given for TITLES is shown in brackets, while JOBS, added without one, appears
		// bare.
		assertTrue(e.getMessage(), e.getMessage().contains("[TITLES (3), JOBS]"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(e);
		Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// The message after serialization must match, so the associated entities survive the round
		// trip.
		assertEquals(e.getMessage(), ((Exception) copy).getMessage());
	}
}
