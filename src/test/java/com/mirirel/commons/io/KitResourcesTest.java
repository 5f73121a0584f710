package com.mirirel.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mirirel.commons.io.KitResources.Zone;

/**
 * Tests the resources of a kit, in its own zones and through inheritance.
 */
public class KitResourcesTest {

  /**
   * The folder in which the webapp is built.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The webapp.
   */
  private File webapp;

  /**
   * The resources of the kit <code>acme</code>.
   */
  private KitResources acme;

  /**
   * The resources of the kit <code>acme.mobile</code>.
   */
  private KitResources mobile;

  /**
   * Builds a webapp with the kits acme and default.
   *
   * @throws IOException If a file cannot be written.
   */
  @Before
  public void setUp() throws IOException {
    this.webapp = this.folder.getRoot();
    // Each file holds its own path. acme overrides default's both.xsl, format-html/page.xsl and
    // ListConfig.xml. only.xsl, TableConfig.xml, notes.xml and the pdf config exist only in
    // default, and only.css only in /mirirel.
    for (String path : new String[] {
        "woconfig/acme/style.css", "mirirel/style.css", "mirirel/only.css",
        "WEB-INF/template/acme/plain.xsl", "WEB-INF/template/acme/both.xsl", "WEB-INF/template/default/both.xsl",
        "WEB-INF/template/default/only.xsl", "WEB-INF/template/acme/psml/page.psml",
        "WEB-INF/template/acme/format-html/page.xsl", "WEB-INF/template/default/format-html/page.xsl",
        "WEB-INF/template/acme/format-html/Document/ListConfig.xml",
        "WEB-INF/template/default/format-html/Document/ListConfig.xml",
        "WEB-INF/template/default/format-html/Document/TableConfig.xml",
        "WEB-INF/template/default/format-html/Document/notes.xml",
        "WEB-INF/template/default/format-pdf/Document/PageConfig.xml"}) {
      FileUtils.writeStringToFile(file(path), path, "UTF-8");
    }
    this.acme = new KitResources(KitFactory.getKit("acme"), this.webapp);
    // acme.mobile has no folder of its own, so everything it finds comes through its chain from
    // acme or default.
    this.mobile = new KitResources(KitFactory.getKit("acme.mobile"), this.webapp);
  }

  /**
   * A resource is found in one kit's zone; a location that leaves the zone gives none.
   */
  @Test
  public void testGet() {
    assertEquals(file("woconfig/acme/style.css"), this.acme.get("/woconfig/acme/style.css"));
    assertEquals(file("woconfig/acme/style.css"), this.acme.get(Zone.WEB, "style.css"));
    // Format html resolves to the folder format-html, while psml resolves to a folder named psml.
    assertEquals(file("WEB-INF/template/acme/format-html/page.xsl"), this.acme.getFile("page.xsl", "html"));
    assertEquals(file("WEB-INF/template/acme/psml/page.psml"), this.acme.getFile("page.psml", "psml"));
    // A null format means the kit folder itself, the same as the one-argument form.
    assertEquals(file("WEB-INF/template/acme/plain.xsl"), this.acme.getFile("plain.xsl", null));
    assertEquals(file("WEB-INF/template/acme/plain.xsl"), this.acme.getFile("plain.xsl"));
    // A path that climbs out of the zone with .. gives null.
    assertNull(this.acme.get(Zone.WEB, "../beta/style.css"));
    assertTrue(this.acme.exists("/woconfig/acme/style.css"));
    assertFalse(this.acme.exists("/woconfig/acme/none.css"));
  }

  /**
   * Each zone has its folder; the default kit's web zone is <code>/mirirel</code>.
   */
  @Test
  public void testZones() {
    assertEquals(Zone.TEMPLATE, this.acme.getZone("/WEB-INF/template/acme/plain.xsl"));
    assertEquals(Zone.WEB, this.acme.getZone("/woconfig/acme/style.css"));
    assertNull(this.acme.getZone("/woconfig/beta/style.css"));
    assertNull(this.acme.get("/woconfig/beta/style.css"));
    assertEquals(file("WEB-INF/template/acme"), this.acme.getOwnerDirectory());
    assertEquals(file("woconfig/acme"), this.acme.getWebDirectory());
    KitResources def = new KitResources(Kit.DEFAULT, this.webapp);
    assertEquals(Zone.WEB, def.getZone("/mirirel/style.css"));
    // The default kit's web zone is /mirirel, not woconfig/default.
    assertEquals(file("mirirel"), def.get(Zone.WEB));
    assertEquals(file("mirirel/style.css"), def.get("/mirirel/style.css"));
  }

  /**
   * The files of a folder are listed; a missing folder has none and a file is refused.
   */
  @Test
  public void testGetFiles() {
    // getFiles lists only this kit's own folder, so default's TableConfig.xml and notes.xml are
    // absent.
    assertEquals(Arrays.asList(file("WEB-INF/template/acme/format-html/Document/ListConfig.xml")),
        this.acme.getFiles("Document", "html", null));
    assertTrue(this.acme.getFiles("none", "html", null).isEmpty());
    try {
      // A file given as the folder is refused with an exception, not treated as empty.
      this.acme.getFiles("page.xsl", "html", null);
      fail("A file is not a folder");
    } catch (IllegalArgumentException ex) {
      // expected
    }
  }

  /**
   * A resource is found in the nearest kit of the chain that has it.
   */
  @Test
  public void testFind() {
    Kit kit = this.mobile.kit();
    // A location named after acme.mobile resolves through the chain to default's copy.
    assertEquals(file("WEB-INF/template/default/only.xsl"), this.mobile.find("/WEB-INF/template/acme.mobile/only.xsl"));
    // acme's copy wins over default's because acme is nearer in the chain.
    assertEquals(file("WEB-INF/template/acme/both.xsl"), this.mobile.findFile("both.xsl"));
    assertEquals(file("WEB-INF/template/acme/format-html/page.xsl"), this.mobile.findFile("page.xsl", "html"));
    assertEquals(file("woconfig/acme/style.css"), this.mobile.find(Zone.WEB, "style.css"));
    // The static forms take the kit and webapp directly. only.css exists only in /mirirel, the
    // default web zone.
    assertEquals(file("mirirel/only.css"), KitResources.find(kit, Zone.WEB, this.webapp, "only.css"));
    assertEquals(file("WEB-INF/template/default/only.xsl"), KitResources.findFile(kit, this.webapp, "only.xsl"));
    assertNull(this.mobile.findFile("none.xsl"));
    assertNull(this.mobile.find("/woconfig/acme.mobile/none.css"));
    assertNull(this.mobile.find("/woconfig/beta/style.css"));
  }

  /**
   * A kit overrides the default kits for a location that one of them has.
   */
  @Test
  public void testOverridesDefault() {
    assertTrue(this.mobile.overridesDefault("/WEB-INF/template/acme.mobile/both.xsl"));
    // style.css exists in both acme and /mirirel. plain.xsl exists only in acme, so it overrides
    // nothing.
    assertTrue(this.mobile.overridesDefault(Zone.WEB, "style.css"));
    assertFalse(this.mobile.overridesDefault("/WEB-INF/template/acme.mobile/plain.xsl"));
    assertFalse(this.mobile.overridesDefault("/woconfig/beta/style.css"));
  }

  /**
   * The formats and document configs come from every kit of the chain, the nearest kit's copy first.
   */
  @Test
  public void testFormatsAndDocumentConfigs() {
    // format-html, psml and format-pdf across the chain give html, psml and pdf.
    assertEquals(new HashSet<String>(Arrays.asList("html", "psml", "pdf")),
        new HashSet<String>(this.mobile.getPossibleFormats()));
    File list = file("WEB-INF/template/acme/format-html/Document/ListConfig.xml");
    File table = file("WEB-INF/template/default/format-html/Document/TableConfig.xml");
    File page = file("WEB-INF/template/default/format-pdf/Document/PageConfig.xml");
    // acme's ListConfig.xml hides default's copy. notes.xml is not listed, while TableConfig.xml
    // is.
    assertEquals(new HashSet<File>(Arrays.asList(list, table)),
        new HashSet<File>(this.mobile.getPossibleDocumentConfigs("html")));
    assertEquals(new HashSet<File>(Arrays.asList(list, table, page)),
        new HashSet<File>(this.mobile.getPossibleDocumentConfigs(null)));
  }

  /**
   * Returns a file of the webapp.
   *
   * @param path The path of the file in the webapp.
   *
   * @return The file.
   */
  private File file(String path) {
    return new File(this.webapp, path);
  }

}
