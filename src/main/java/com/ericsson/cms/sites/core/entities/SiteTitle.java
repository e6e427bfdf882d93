package com.ericsson.cms.sites.core.entities;

import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.io.Serializable;

/**
 * The copy of a master title made for a site of type S, and its status of type T.
 */
public abstract class SiteTitle<S extends Site, T extends Enum<T>> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private S site;

	private long masterTitleId;

	/** The site copy of the master title. */
	private Title title;

	private T status;

	/** When the status last changed, in milliseconds. */
	private long statusTime;

	public Long getId() {
		return id;
	}

	public S getSite() {
		return site;
	}

	public void setSite(S site) {
		this.site = site;
	}

	public long getMasterTitleId() {
		return masterTitleId;
	}

	public void setMasterTitleId(long masterTitleId) {
		this.masterTitleId = masterTitleId;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public T getStatus() {
		return status;
	}

	public void setStatus(T status) {
		this.status = status;
		this.statusTime = System.currentTimeMillis();
	}

	public long getStatusTime() {
		return statusTime;
	}
}
