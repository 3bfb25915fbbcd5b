/*
 * Tests PropertyFileMessageResources, created through the Struts MessageResourcesFactory, against
 * properties files written into a temporary folder. Before each test that folder is put on the
 * thread's context class loader, and afterwards the previous loader is restored. The test covers
 * locale fallback, reloading after a file's modification time changes, and the returnNull setting.
 */
package com.calvitro.struts.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyFileMessageResourcesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClassLoader original;

	/**
	 * Writes ISO-8859-1 bytes, the default encoding for reading properties files. The modification
	 * time is set explicitly, so change detection depends on the given timestamps and not on the
	 * clock. mkdirs creates the res directory.
	 */
	private File write(String name, String text, long modified) throws IOException {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
		file.setLastModified(modified);
		return file;
	}

	@Before
	public void useFolderAsClassPath() throws Exception {
		original = Thread.currentThread().getContextClassLoader();
		// The new loader has the previous one as its parent, so other classes and resources still
		// resolve.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { folder.getRoot().toURI().toURL() }, original));
	}

	@After
	public void restore() {
		Thread.currentThread().setContextClassLoader(original);
	}

	@Test
	public void messagesFallBackByLocaleAndReloadWhenTheFileChanges() throws Exception {
		// Timestamps are set one minute in the past, so the later write at then + 30000 gives a
		// newer time that is still in the past.
		long then = System.currentTimeMillis() - 60000;
		write("res/app.properties", "greeting=Hello {0}\nonly.base=base\n", then);
		File french = write("res/app_fr.properties", "greeting=Bonjour {0}\n", then);

		MessageResourcesFactory.setFactoryClass(PropertyFileMessageResourcesFactory.class.getName());
		MessageResourcesFactory factory = MessageResourcesFactory.createFactory();
		// The name res.app matches the files written under res/ in the folder.
		MessageResources resources = factory.createResources("res.app");
		assertTrue(resources instanceof PropertyFileMessageResources);

		// fr_FR falls back to app_fr, a key missing from the French file falls back to the base
		// file, JAPAN has no file of its own and so uses the base file, and an unknown key gives
		// null.
		assertEquals("Bonjour Ann", resources.getMessage(Locale.FRANCE, "greeting", "Ann"));
		assertEquals("base", resources.getMessage(Locale.FRANCE, "only.base"));
		assertEquals("Hello Ann", resources.getMessage(Locale.JAPAN, "greeting", "Ann"));
		assertNull(resources.getMessage(Locale.FRANCE, "missing"));

		// The file is rewritten with a newer timestamp, and the next lookup returns the new text
		// without creating new resources.
		write("res/app_fr.properties", "greeting=Salut {0}\n", then + 30000);
		assertEquals("Salut Ann", resources.getMessage(Locale.FRANCE, "greeting", "Ann"));
		assertEquals(then + 30000, french.lastModified());

		// With returnNull set to false, resources created afterwards return the ???locale.key???
		// form for a missing key instead of null.
		factory.setReturnNull(false);
		assertEquals("???fr_FR.missing???", factory.createResources("res.app").getMessage(Locale.FRANCE, "missing"));
	}
}
