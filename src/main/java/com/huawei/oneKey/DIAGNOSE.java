/*
 * Defines the contract for a content provider under the com.huawei.diagnose.db authority: the
 * URIs, MIME types, default sort orders and column names for its history and log tables. Both
 * nested classes inherit _ID and _COUNT from BaseColumns, and the log table also gets a trace_id
 * column through TraceIdBaseColumns.
 */
package com.huawei.oneKey;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DIAGNOSE {

    public static final String AUTHORITY = "com.huawei.diagnose.db";

    public static interface TraceIdBaseColumns extends BaseColumns {
        public static final String TRACE_ID = "trace_id";
    }

    public static final class History implements BaseColumns {

        /**
         * Private constructor, since the class only holds constants and is never instantiated.
         */
        private History() {
        }

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.history";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.history";

        public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

        public static final String HISTORY_TIME = "history_time";
        public static final String RE_NAME = "re_name";
        public static final String HISTORY_TAG = "history_tag";
        public static final String DIAGNOSE_COUNT = "diagnose_count";
        public static final String DATA1 = "data_1";
        public static final String DATA2 = "data_2";
        public static final String DATA3 = "data_3";
        public static final String DATA4 = "data_4";
        public static final String DATA5 = "data_5";

    }

    public final static class DiagnoseLog implements TraceIdBaseColumns {

        private DiagnoseLog() {
        }

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/log");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.log";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.log";

        /**
         * Sorting by _id with no direction is ascending in SQL, the same order the history table
         * uses.
         */
        public static final String DEFAULT_SORT_ORDER = _ID;

        public static final String LOG_Error_Code = "errorCode";
        public static final String LOG_DESCRIPTION = "description";
        public static final String LOG_DESCRIPTION_ENGLISH = "description_english";
        public static final String LOG_SOLUTION = "solution";
        public static final String LOG_SOLUTION_ENGLISH = "solution_english";
        public static final String LOG_STATUS = "status";
    }
}
