/*
 * Turns a Date into unix seconds by integer division, which drops the milliseconds, so 1999 ms
 * gives 1.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.utility;

import java.util.Date;

/**
 * Time conversion
 */
public class TimeUtil {

    /**
     * unix time of a date
     *
     * @param date date
     * @return seconds since 1970-01-01T00:00:00Z
     */
    public static long getUnixTimeWithDate(Date date) {
        return date.getTime() / 1000;
    }
}
