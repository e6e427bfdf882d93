/*
 * Gathers the kinds of entities still tied to one site, each with an optional detail, and reports
 * them in the exception message. A caller adds entries, can check hasEntities to decide whether to
 * throw, and getMessage lists every entry in the order it was added.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Site;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Exception thrown by 'delete' method when there are entities associated to
 * site.
 */
public class EntitiesAssociatedException extends SiteManagementException {

	private static final long serialVersionUID = -5159014683450907334L;

	public static enum EntityType {
		TITLES, RULES, JOBS
	}

	private static class ErrorMessage implements Serializable {

		private EntityType entityType;

		private String message;

		public ErrorMessage(EntityType entityType) {
			this(entityType, "");
		}

		public ErrorMessage(EntityType entityType, String message) {
			this.entityType = entityType;
			// An empty detail adds no suffix, so TITLES with "3" prints "TITLES (3)" and with ""
			// prints "TITLES". A null detail fails here.
			this.message = message.isEmpty() ? "" : " (" + message + ")";
		}

		@Override
		public String toString() {
			return entityType.toString() + message;
		}

	}

	private List<ErrorMessage> associatedEntities = new ArrayList<>();

	private Site site;

	public EntitiesAssociatedException(Site site) {
		this.site = site;
	}

	public void addAssociatedEntity(EntityType entityType) {
		associatedEntities.add(new ErrorMessage(entityType));
	}

	public void addAssociatedEntity(EntityType entityType, String msg) {
		associatedEntities.add(new ErrorMessage(entityType, msg));
	}

	public boolean hasEntities() {
		return !associatedEntities.isEmpty();
	}

	@Override
	public String getMessage() {
		// The list prints in brackets, for example "[TITLES (3), RULES]".
		return "There are associated entities: " + associatedEntities
				+ " for site: [" + site + "]";
	}

}
