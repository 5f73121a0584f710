package com.mirirel.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates as ISO 8601 text.
 */
public final class ISO8601 {

  /**
   * Private constructor as this is a utility class.
   */
  private ISO8601() {
  }

  /**
   * Returns the current date and time as ISO 8601 text, e.g. <code>2026-12-10T22:16:57+00:00</code>.
   *
   * @return The current date and time with its offset from UTC.
   */
  public static String now() {
    String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());
    // The offset is written "+hhmm": ISO 8601 extended format puts a colon in it.
    return date.substring(0, date.length() - 2) + ':' + date.substring(date.length() - 2);
  }

}
