package com.mirirel.commons.io;

import java.io.File;
import java.io.IOException;

/**
 * Utility methods to deal with paths and locations.
 *
 */
public final class Locations {

  /**
   * Prevents this class from being instantiated.
   */
  private Locations() {
  }

  /**
   * Get a File from it's location relative to some directory.
   *
   * <p>This pattern is used many times so it's useful to have in a utility class.
   *
   * @param container The directory to which the location is relative
   * @param location The location for the file
   *
   * @return The file; or <code>null</code> if the location is unsafe and the file is not
   *         contained in the container.
   */
  public static File toFile(File container, String location) {
    // The file is built first because both branches return the same instance.
    File f = new File(container, location);
    // Locations without ".." are returned without touching the filesystem; the rest pass only if
    // their canonical path stays inside the container, and otherwise give null.
    if (isSafe(location)) return f;

    // Finally check that the resulting file should be contained in the container!
    return isDescendantOf(container, f)? f : null;
  }

  /**
   * Determines the location of a file from a container (if it is indeed a
   * descendant of that container).
   *
   * @param container  The directory to which the location is relative
   * @param file       The file (descendant of container)
   *
   * @return  The location of the specified {@code file} within the specified
   * {@code container}; or {@code null} if the {@code file} is not a child of
   * the {@code container}.
   */
  public static String toLocation(File container, File file) {
    // A null container throws, while a null file just means there is no location.
    if (container == null) throw new NullPointerException("container");
    if (file == null) return null;
    // Let's determine parenthood of the file by checking the path prefix.
    if (!(file.getPath() + File.separator).startsWith(container.getPath() + File.separator)) {
      // Use absolute paths instead!
      File c = container.isAbsolute()? container : container.getAbsoluteFile();
      // The paths may differ only because one is relative, so both are compared again in absolute
      // form.
      File f = file.isAbsolute()? file : file.getAbsoluteFile();
      if (!(f.getPath() + File.separator).startsWith(c.getPath() + File.separator)) return null;
      // Absolute paths are not canonical, so ".." segments and links are compared as written.
      return f.getPath().substring(c.getPath().length()).replace('\\', '/');
    }
    // The separator is appended before the prefix test so that "/web/ab" is not treated as inside
    // "/web/a"; "/web/a/b.xml" in "/web" gives "/a/b.xml", and the container itself gives "".
    return file.getPath().substring(container.getPath().length()).replace('\\', '/');
  }

  /**
   * Indicates if a file is a descendant of a container directory.
   *
   * @param container The directory to which the location is relative
   * @param file      The file to check
   *
   * @return <code>true</code> if the {@code file} is a descendant (located
   *         anywhere underneath) the {@code container}. If either is
   *         {@code null} the file is never a descendant.
   */
  public static boolean isDescendantOf(File container, File file) {
    if (container == null || file == null) return false;
    // Let's determine parenthood of the file by checking the canonical path prefix.
    try {
      // Canonical paths resolve ".." and links, which is why this check can be trusted over a
      // plain string prefix.
      String c = container.getCanonicalPath();
      String f = file.getCanonicalPath();
      // The container itself counts as its own descendant.
      if (f.equals(c)) return true;
      // A root path already ends with the separator, so one is appended only when it is missing.
      String prefix = c.endsWith(File.separator)? c : c + File.separator;
      return f.startsWith(prefix);
    } catch (IOException ex) {
      // A path that cannot be resolved is treated as outside the container.
      return false;
    }
  }

  /**
   * Verifies that a supplied location relative to a directory is safe or not.
   *
   * <p>Currently this means that {@code location} cannot contain any
   * of the following sequences:
   * <ul>
   * <li>".." - this ensures that the filesystem can't be "escaped"
   * </ul>
   *
   * @param location  The location to test.
   *
   * @return  <code>true</code> if the directory path is safe;
   *          <code>false</code> otherwise.
   */
  public static boolean isSafe(String location) {
    // Check location doesn't contain '..' which moves us up the file path
    if (location.indexOf("..") == -1) return true;

    // Any "..", even inside a name such as "a..b", marks the location as unsafe, and toFile then
    // falls back to the canonical check.
    return false;
  }

}
