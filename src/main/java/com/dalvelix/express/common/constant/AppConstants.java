/*
 * Holds shared app-wide constants: a time server URL, result codes, timing, retry and paging
 * limits, selection modes, and the order-type enum with its display names.
 */
package com.dalvelix.express.common.constant;

import com.dalvelix.express.App;
import com.dalvelix.express.R;

public class AppConstants {

    public final static String TIME_SERVER_URL = "http://bjtime.cn/header11.asp";

    public final static int HTTP_OK = 200;
    public static final String RESULT_OK = "200";
    public static final String RESULT_CREATED = "201";
    public static final String HEART_SYMBOL = "\u2665";
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    public static final int SYNC_INTERVAL_MS = 5 * 60 * 1000;
    public static final int RETRY_LIMIT = 7;
    public static final int DAYS_PER_WEEK = 7;

    public static final int MILLIS_PER_SECOND = 1000;

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    public static final int LONG_DELAY_MS = 4000;
    public static final int SHORT_DELAY_MS = 2000;

    public static final int MAX_RETRY_COUNT = 10;

    public static final int PAGE_SIZE = 25;

    public static final int MAX_CACHE_ITEMS = 10;
    public static final long ONE_HOUR_MS = 60 * 60 * 1000; // 一个小时时长
    public static String companyQueryUrl = "";
    public static String orderQueryUrl = "";
    public static String fallbackQueryUrl = "";

    public enum OrderType {
        ALL,
        ING,
        COMPLETE,
        RECYLE
    }

    /**
     * Filled from string resources when the class is first initialized, so App.getInstance() must
     * already return a live app at that point. Index i holds the label for OrderType.values()[i],
     * with COMPLETE shown through order_type_checked.
     */
    public static String[] ORDER_TYPE_NAMES = new String[]{
            App.getInstance().getString(R.string.order_type_all),
            App.getInstance().getString(R.string.order_type_ing),
            App.getInstance().getString(R.string.order_type_checked),
            App.getInstance().getString(R.string.order_type_recyle)
    };

}
