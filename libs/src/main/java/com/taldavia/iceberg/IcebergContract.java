/*
 * Names the SQLite table and columns used to store failed HTTP requests for later retry.
 * IcebergEntry also inherits the _ID and _COUNT column names from BaseColumns, so rows can be
 * addressed by id.
 */
package com.taldavia.iceberg;

import android.provider.BaseColumns;

final class IcebergContract {

    /* Inner class that defines the table contents */
    public static abstract class IcebergEntry implements BaseColumns {
        public static final String TABLE_NAME = "request";
        public static final String COLUMN_NAME_URL = "url";
        /**
         * The stored column name differs from the constant's name, so queries must go through the
         * constant.
         */
        public static final String COLUMN_NAME_EMPTYBODY = "as_empty_body";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_HEADERS = "headers";
        public static final String COLUMN_NAME_BODY = "body";
        public static final String COLUMN_NAME_BODY_TYPE = "body_type";
        public static final String COLUMN_NAME_PENDING = "pending";
        public static final String COLUMN_NAME_RETRY = "retry";
    }
}
