package com.mirirel.commons.io;

/**
 * Global constants.
 */
public final class IOConstants {

  private IOConstants() {
  }

  /**
   * The name of the template folder (all lower case).
   */
  protected static final String TEMPLATE_FOLDER = "template";

  /**
   * The name of the document folder.
   */
  protected static final String DOCUMENT_FOLDER = "Document";

}
