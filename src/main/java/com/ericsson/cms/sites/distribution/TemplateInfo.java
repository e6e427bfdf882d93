package com.ericsson.cms.sites.distribution;

import java.io.Serializable;
import java.util.Set;

/**
 * A distribution template: its name and the names of its parameters.
 */
public class TemplateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final Set<String> parameterNames;

	public TemplateInfo(String name, Set<String> parameterNames) {
		this.name = name;
		this.parameterNames = parameterNames;
	}

	public String getName() {
		return name;
	}

	public Set<String> getParameterNames() {
		return parameterNames;
	}
}
