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
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the file and location helpers.
 */
public class FilesTest {

  /**
   * The folder in which the files are built.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The folder holding the files.
   */
  private File dir;

  /**
   * A visible file: <code>a.txt</code>.
   */
  private File a;

  /**
   * A visible folder: <code>sub</code>.
   */
  private File sub;

  /**
   * A file in the visible folder: <code>sub/b.txt</code>.
   */
  private File b;

  /**
   * Builds a folder with visible and hidden files and folders.
   *
   * @throws IOException If a file cannot be made.
   */
  @Before
  public void setUp() throws IOException {
    this.dir = this.folder.newFolder("dir");
    this.a = new File(this.dir, "a.txt");
    this.sub = new File(this.dir, "sub");
    this.b = new File(this.sub, "b.txt");
    // The .svn folder and sub must exist before the loop, since createNewFile cannot make
    // .svn/c.txt or sub/b.txt without their parent folders.
    new File(this.dir, ".svn").mkdir();
    this.sub.mkdir();
    // .hidden and .svn/c.txt are the hidden entries that no listing or count below may include.
    for (File f : new File[] {this.a, this.b, new File(this.dir, ".hidden"), new File(this.dir, ".svn/c.txt")}) {
      f.createNewFile();
    }
  }

  /**
   * Children and descendants leave hidden files and folders out.
   */
  @Test
  public void testListings() {
    assertEquals(set(this.a, this.sub), set(Files.children(this.dir)));
    assertEquals(set(this.a), set(Files.childrenFiles(this.dir)));
    assertEquals(set(this.sub), set(Files.childrenFolders(this.dir)));
    // A missing folder gives an empty list rather than an exception, and so does a plain file (see
    // a.txt two lines down).
    assertTrue(Files.children(new File(this.dir, "missing")).isEmpty());
    assertTrue(Files.childrenFiles(new File(this.dir, "missing")).isEmpty());
    assertTrue(Files.childrenFolders(this.a).isEmpty());
    // With false, folders are included: a, sub and b. With true, only files are included: a and b.
    // The counts below follow: 2 children, 1 child file, 3 descendants and 2 descendant files.
    assertEquals(set(this.a, this.sub, this.b), set(Files.descendants(this.dir, false)));
    assertEquals(set(this.a, this.b), set(Files.descendants(this.dir, true)));
    assertEquals(2, Files.countChildren(this.dir));
    assertEquals(1, Files.countChildrenFiles(this.dir));
    assertEquals(3, Files.countDescendants(this.dir));
    assertEquals(2, Files.countDescendantsFiles(this.dir));
  }

  /**
   * A path is relative to its root, and a file that leaves the root is no descendant of it.
   *
   * @throws IOException If a path cannot be read.
   */
  @Test
  public void testPaths() throws IOException {
    assertEquals("sub/b.txt", Files.path(this.dir, this.b));
    try {
      Files.path(this.sub, this.a);
      fail("a.txt is not in sub");
    } catch (IllegalArgumentException ex) {
      // expected
    }
    try {
      // dirx starts with the same text as dir, so the check must compare whole path segments, not
      // string prefixes.
      Files.path(this.dir, new File(this.folder.getRoot(), "dirx/a.txt"));
      fail("dirx/a.txt is not in dir");
    } catch (IllegalArgumentException ex) {
      // expected
    }
    assertTrue(Files.isDescendantOf(this.dir, this.b));
    // A folder is not its own descendant here. This differs from Locations.isDescendantOf, which
    // accepts it.
    assertFalse(Files.isDescendantOf(this.dir, this.dir));
    // The path text starts with sub, but ../a.txt resolves outside it.
    assertFalse(Files.isDescendantOf(this.sub, new File(this.sub, "../a.txt")));
    // A null root gives false instead of throwing.
    assertFalse(Files.isDescendantOf(null, this.b));
  }

  /**
   * A location may use <code>..</code> only while it stays in its container.
   */
  @Test
  public void testLocations() {
    assertEquals(this.b, Locations.toFile(this.dir, "sub/b.txt"));
    assertEquals(new File(this.sub, "../sub/b.txt"), Locations.toFile(this.sub, "../sub/b.txt"));
    assertNull(Locations.toFile(this.sub, "../a.txt"));
    assertEquals("/sub/b.txt", Locations.toLocation(this.dir, this.b));
    assertEquals("/x", Locations.toLocation(new File("dir"), new File(new File("dir").getAbsoluteFile(), "x")));
    assertNull(Locations.toLocation(this.sub, this.a));
    assertNull(Locations.toLocation(this.dir, new File(this.folder.getRoot(), "dirx/a.txt")));
    assertNull(Locations.toLocation(this.dir, null));
    assertTrue(Locations.isSafe("sub/b.txt"));
    assertFalse(Locations.isSafe("sub/../a.txt"));
    assertTrue(Locations.isDescendantOf(this.dir, this.dir));
    assertTrue(Locations.isDescendantOf(this.dir, this.b));
    assertFalse(Locations.isDescendantOf(this.sub, this.a));
    assertFalse(Locations.isDescendantOf(this.dir, null));
  }

  /**
   * Returns the specified files as a set.
   *
   * @param files The files.
   *
   * @return The set of files.
   */
  private static Set<File> set(File... files) {
    return new HashSet<File>(Arrays.asList(files));
  }

  /**
   * Returns the specified files as a set.
   *
   * @param files The files.
   *
   * @return The set of files.
   */
  private static Set<File> set(List<File> files) {
    return new HashSet<File>(files);
  }

}
