package com.tandbergtv.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * Stand-in for the title entity of the title management module: a title with its id and name.
 */
public class Title implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
