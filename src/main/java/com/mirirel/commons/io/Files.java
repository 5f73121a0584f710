package com.mirirel.commons.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A collection of utilities for working with files.
 * 
 */
public final class Files {

  /**
   * Private constructor as this is a utility class.
   */
  private Files() { }

  /**
   * Returns the relative path between two files or folders. The result should always be a path that can be relative
   * as long as the specified files are part of the same tree.
   * 
   * @param root The root file (or folder).
   * @param file The file (or folder) to determine the relative path.
   * 
   * @return The relative path as a <code>String</code>
   * 
   * @throws IOException If an I/O error occurs.
   * @throws NullPointerException If the specified root or file is <code>null</code>.
   * @throws IllegalArgumentException If the specified files cannot be found in the same tree.
   */
  public static String path(File root, File file) throws IOException {
    // The result is a slash-separated path without a leading slash. For example, root /a/b and
    // file /a/b/c/d.txt give "c/d.txt".
    if (root == null) throw new NullPointerException("root");
    if (file == null) throw new NullPointerException("file");
    // Canonical paths resolve "." and ".." so the prefix cut below works on comparable strings;
    // this step may throw IOException.
    String from = root.getCanonicalPath();
    String to = file.getCanonicalPath();
    if (Locations.isDescendantOf(root, file)) {
      // Drops as many characters as the canonical root has, so it depends on the canonical file
      // path beginning with the canonical root path. Backslashes are turned into slashes so
      // Windows paths give the same form.
      String path = to.substring(from.length()).replace("\\", "/");
      // Remove eventual leading slash
      return path.startsWith("/")? path.substring(1) : path;
    } else {
      throw new IllegalArgumentException("Cannot determine the path between the specified files.");
    }
  }

  /**
   * Determines whether the specified file is a children of the specified root.
   * @param root The root file.
   * @param file The file to test.
   * @return <code>true</code> if the specified file is a children of the root;
   *  <code>false</code> otherwise.
   * @throws IOException If an I/O error occurs.
   */
  public static boolean isDescendantOf(File root, File file) throws IOException {
    // A null argument gives false instead of throwing.
    if (root == null || file == null) return false;
    String from = root.getCanonicalPath();
    String to = file.getCanonicalPath();
    // Appending the separator stops a sibling that only shares a prefix from matching, e.g. root
    // /a/b against /a/bc/x. A file equal to the root also gives false.
    return to.startsWith(from + File.separator);
  }

  /**
   * Filter accepting files and folders that can be read and are visible.
   */
  protected static final FileFilter ALL_READABLE_AND_VISIBLE = new FileFilter() {
    /**
     * Accept files and folders that can be read and are visible.
     */
    @Override
    public boolean accept(File file) {
      // A name starting with '.' is rejected even where isHidden() would not flag it.
      if (file.canRead() && !file.isHidden()
          && file.getName().indexOf('.') != 0) return true;
      return false;
    }
  };

  /**
   * Filter accepting files that can be read and are visible.
   */
  protected static final FileFilter FILES_READABLE_AND_VISIBLE = new FileFilter() {
    /**
     * Accept files that can be read and are visible.
     */
    @Override
    public boolean accept(File file) {
      if (file.isFile() && file.canRead() && !file.isHidden()
          && file.getName().indexOf('.') != 0) return true;
      return false;
    }
  };

  /**
   * Filter accepting folders that can be read and are visible.
   */
  protected static final FileFilter FOLDERS_READABLE_AND_VISIBLE = new FileFilter() {
    /**
     * Accept folders that can be read and are visible.
     */
    @Override
    public boolean accept(File file) {
      if (file.isDirectory() && file.canRead() && !file.isHidden()
          && file.getName().indexOf('.') != 0) return true;
      return false;
    }
  };

  /**
   * Returns a list of all files and folder from the specified directory.
   *
   * @param dir A folder to look for files and folders.
   *
   * @return The list of children (files and folders).
   */
  public static List<File> children(File dir) {
    File[] files = dir.listFiles(ALL_READABLE_AND_VISIBLE);
    // listFiles gives null when dir is not a readable directory, so an empty list comes back. The
    // non-empty result from Arrays.asList is fixed-size, while the empty one can be modified.
    return files == null? new ArrayList<File>() : Arrays.asList(files);
  }

  /**
   * Returns a list of all files from the specified directory.
   *
   * @param dir A folder to look for files.
   *
   * @return The list of files that are children in this folder (excluding folders).
   */
  public static List<File> childrenFiles(File dir) {
    File[] files = dir.listFiles(FILES_READABLE_AND_VISIBLE);
    return files == null? new ArrayList<File>() : Arrays.asList(files);
  }

  /**
   * Returns a list of all folder from the specified directory.
   *
   * @param dir A folder to look for folders.
   *
   * @return The list of files that are children in this folder (excluding files).
   */
  public static List<File> childrenFolders(File dir) {
    File[] files = dir.listFiles(FOLDERS_READABLE_AND_VISIBLE);
    return files == null? new ArrayList<File>() : Arrays.asList(files);
  }

  /**
   * Recursively returns all descendant files (and folders) from the specified folder and
   * any sub-folder.
   *
   * @param dir The folder to get files from.
   * @param filesOnly If <code>true</code> only retrieve files and don't include folders.
   *
   * @return The list of descendants.
   */
  public static List<File> descendants(File dir, boolean filesOnly) {
    List<File> descendants = new ArrayList<File>();
    // A null dir throws NullPointerException here, as in the other listing methods.
    File[] files = dir.listFiles(ALL_READABLE_AND_VISIBLE);
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          if (!filesOnly) {
            // Pre-order: a folder is added before its own contents.
            descendants.add(file);
          }
          descendants.addAll(descendants(file, filesOnly));
        } else {
          // is a file
          descendants.add(file);
        }
      }
      return descendants;
    } else {
      return descendants;
    }
  }

  /**
   * Returns a count of all children files from the specified directory.
   *
   * @param dir A folder to count.
   *
   * @return The count of children files.
   */
  public static int countChildrenFiles(File dir) {
    File[] files = dir.listFiles(FILES_READABLE_AND_VISIBLE);
    return files == null? 0 : files.length;
  }

  /**
   * Returns a count of all children (files and folders) from the specified directory.
   *
   * @param dir A folder to count.
   *
   * @return The count of children.
   */
  public static int countChildren(File dir) {
    File[] files = dir.listFiles(ALL_READABLE_AND_VISIBLE);
    return files == null? 0 : files.length;
  }

  /**
   * Recursively counts all descendant files (only) from the specified folder and
   * any sub-folder.
   *
   * @param dir The folder to get files from.
   *
   * @return The count of descendants files.
   */
  public static int countDescendantsFiles(File dir) {
    int total = 0;
    // Uses the filter that accepts folders too, so subfolders can be descended into; the
    // files-only filter would stop at the first level.
    File[] files = dir.listFiles(ALL_READABLE_AND_VISIBLE);
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          total += countDescendantsFiles(file);
        } else {
          // is a file
          total++;
        }
      }
      return total;
    } else {
      return total;
    }
  }

  /**
   * Recursively counts all descendants (files and folders) from the specified folder and
   * any sub-folder.
   *
   * @param dir The folder to count
   *
   * @return The count of descendants.
   */
  public static int countDescendants(File dir) {
    int total = 0;
    File[] files = dir.listFiles(ALL_READABLE_AND_VISIBLE);
    if (files != null) {
      for (File file : files) {
        // Each accepted child counts once, and a folder then adds its own descendants.
        total++;
        if (file.isDirectory()) {
          total += countDescendants(file);
        }
      }
      return total;
    } else {
      return total;
    }
  }

}
