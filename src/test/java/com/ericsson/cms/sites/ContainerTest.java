/*
 * Starts one embedded EJB container per test class and looks up the site manager and status
 * plug-in manager beans into static fields that subclasses share, closing the container after the
 * class. Subclasses insert master title rows straight into the in-memory HSQLDB database through
 * title().
 */
package com.ericsson.cms.sites;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.NamingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Boots the module in the embedded container once per test class.
 */
public abstract class ContainerTest {

	private static EJBContainer container;

	/**
	 * The counter is static and only ever incremented, so ids grow across all test classes in one
	 * JVM; the first title gets 1001.
	 */
	private static long lastTitleId = 1000;

	protected static ISiteManager sites;

	protected static IStatusPluginManager pluginManager;

	@BeforeClass
	public static void boot() throws NamingException {
		container = EJBContainer.createEJBContainer();
		sites = lookup("SiteManager");
		pluginManager = lookup("StatusPluginManager");
	}

	@AfterClass
	public static void close() {
		container.close();
	}

	protected static <T> T lookup(String bean) throws NamingException {
		// The cast is unchecked, so the caller's target type picks T and a bean of the wrong type
		// fails at the caller's assignment.
		return (T) container.getContext().lookup("java:global/sites/" + bean);
	}

	/** Stores a master title, as the title module would. */
	protected static long title(String name) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:hsqldb", "sa", "");
				PreparedStatement insert = connection.prepareStatement("insert into Title (id, name) values (?, ?)")) {
			insert.setLong(1, ++lastTitleId);
			insert.setString(2, name);
			insert.executeUpdate();
		}
		return lastTitleId;
	}
}
