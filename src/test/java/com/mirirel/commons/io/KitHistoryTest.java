package com.mirirel.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mirirel.commons.io.KitResources.Zone;

/**
 * Tests the revision history of a kit's files.
 */
public class KitHistoryTest {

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
   * The history of the kit <code>acme</code>.
   */
  private KitHistory history;

  /**
   * Builds a webapp with the kit acme.
   */
  @Before
  public void setUp() {
    this.webapp = this.folder.getRoot();
    // No kit folder exists yet; each test writes the files it backs up.
    this.history = new KitHistory(KitFactory.getKit("acme"), this.webapp);
  }

  /**
   * Each backup is a new revision, and a revision can be restored.
   *
   * @throws IOException If a file cannot be read or written.
   */
  @Test
  public void testBackupAndRestore() throws IOException {
    File css = new File(this.webapp, "woconfig/acme/style.css");
    FileUtils.writeStringToFile(css, "first", "UTF-8");
    // The location form and the zone form name the same file, so both backups count in one
    // history.
    assertTrue(this.history.backup("/woconfig/acme/style.css"));
    FileUtils.writeStringToFile(css, "second", "UTF-8");
    assertTrue(this.history.backup(Zone.WEB, "style.css"));
    // Revisions are numbered from 0, so two backups leave 1 as the last.
    assertEquals(1, this.history.getLastRevision(Zone.WEB, "style.css"));
    // Web zone revisions go under woconfig/acme/.history, named after the file plus .rN.
    File revisions = new File(this.webapp, "woconfig/acme/.history");
    List<File> files = Arrays.asList(new File(revisions, "style.css.r0"), new File(revisions, "style.css.r1"));
    assertEquals(files, this.history.getHistory(Zone.WEB, "style.css"));
    assertEquals(files, this.history.getHistory("/woconfig/acme/style.css"));
    // Restoring revision 0 overwrites the live file with its first content.
    this.history.restore(Zone.WEB, "style.css", 0);
    assertEquals("first", FileUtils.readFileToString(css, "UTF-8"));
  }

  /**
   * A file in a folder keeps its revisions in the same folder under <code>.history</code>; there is no backup of
   * what is missing, and clearing the history leaves no revision.
   *
   * @throws IOException If a file cannot be read or written.
   */
  @Test
  public void testHistoryRules() throws IOException {
    FileUtils.writeStringToFile(new File(this.webapp, "WEB-INF/template/acme/a/b.xsl"), "b", "UTF-8");
    assertTrue(this.history.backup(Zone.TEMPLATE, "a/b.xsl"));
    // The file's subfolder path is kept under .history.
    assertTrue(new File(this.webapp, "WEB-INF/template/acme/.history/a/b.xsl.r0").isFile());
    assertEquals(0, this.history.getLastRevision(Zone.TEMPLATE, "a/b.xsl"));
    // -1 means no revision.
    assertEquals(-1, this.history.getLastRevision(Zone.TEMPLATE, "a/c.xsl"));
    assertFalse(this.history.backup(Zone.TEMPLATE, "a/c.xsl"));
    // A folder is not backed up.
    assertFalse(this.history.backup("/WEB-INF/template/acme/a"));
    // A location in another kit is refused and has no history.
    assertFalse(this.history.backup("/woconfig/beta/style.css"));
    assertTrue(this.history.getHistory("/woconfig/beta/style.css").isEmpty());
    this.history.clear(Zone.TEMPLATE);
    assertEquals(-1, this.history.getLastRevision(Zone.TEMPLATE, "a/b.xsl"));
    assertTrue(this.history.getHistory(Zone.TEMPLATE, "a/b.xsl").isEmpty());
  }

}
