package com.mirirel.commons.io;

/**
 *
 * Provides folder paths for different zones within a Kit.
 *
 */
public interface KitZone {

  /**
   * Return the standard folder for this zone.
   *
   * @return The relative folder path for kit deployments (e.g. "/woconfig").
   */
  String folder();

  /**
   * Returns the specific folder path for a given Kit
   *
   * @param kit      The Kit to use.
   *
   * @return The relative folder path for kit deployments for the specified kit (e.g. "/woconfig/demo").
   */
  String folder(Kit kit);
}
