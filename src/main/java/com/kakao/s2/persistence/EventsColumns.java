/*
 * Names the columns of an events table for code in the same package; the class only holds
 * constants.
 */
package com.kakao.s2.persistence;

import android.provider.BaseColumns;

final class EventsColumns implements BaseColumns {

  /**
   * Throws on any call, reflection included, so no instance ever exists.
   */
  private EventsColumns() {
    throw new UnsupportedOperationException("This class can't be instantiated");
  }

  static final String COLUMN_NAME_TIMESTAMP = "timestamp";
  static final String COLUMN_NAME_FROM = "from_field";
  static final String COLUMN_NAME_TO = "to_url";
  static final String COLUMN_NAME_ACTION_TYPE = "action";
  static final String COLUMN_NAME_PROPERTIES = "props";
  static final String COLUMN_NAME_ADID_ENABLED = "adid_enabled";

  /**
   * The six named columns in declaration order, for queries selecting every one; the _ID column
   * from BaseColumns is not included.
   */
  static final String[] ALL_COLUMNS = {
      COLUMN_NAME_TIMESTAMP,
      COLUMN_NAME_FROM,
      COLUMN_NAME_TO,
      COLUMN_NAME_ACTION_TYPE,
      COLUMN_NAME_PROPERTIES,
      COLUMN_NAME_ADID_ENABLED
  };

}
