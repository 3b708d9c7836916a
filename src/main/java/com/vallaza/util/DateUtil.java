/*
 * Parses, converts and formats dates and timestamps, mostly with a new SimpleDateFormat built on
 * each call in the JVM default time zone. String parsers either take an explicit pattern or pick
 * one of two fixed patterns by whether the text contains a slash. The format methods decide from
 * the database column type name whether fractional seconds are dropped, or are appended with a
 * precision taken from the pattern or from the caller. Default display patterns come from
 * repository attributes through the dataRepositoryDAO bean, and the result pattern is cached once
 * per thread.
 */
package com.vallaza.util;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.factory.AMBeanFactory;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The helper methods for gettings date.
 */
public class DateUtil {

    /**
     * Per-thread cache for getDefaultResultDateFormat. Once set on a thread it is never cleared
     * here, so later changes to the repository attribute are not seen by that thread.
     */
    private static ThreadLocal<String> defaultResultDateFormat = new ThreadLocal<String>();
    private static ThreadLocal<String> defaultSearchDateFormat = new ThreadLocal<String>();

    public static Date getSQLDate(String pDateString, String pDateFormat) throws Exception {
        // The java.sql.Date keeps the full millisecond value, time of day included, from the
        // parsed date.
        return new Date(getDate(pDateString, pDateFormat).getTime());
    }

    public static java.util.Date getDate(String pDateString, String pDateFormat) throws Exception {
        // Parsing is lenient by default, and parse reads from the start of the string and ignores
        // trailing text.
        SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
        return sdf.parse(pDateString);
    }

    /**
     * Treats the string as wall-clock time in pTimeZone: it parses in local time, adds the local
     * standard offset and subtracts the target zone's offset at the epoch, so daylight saving is
     * ignored on both sides. Example: with local UTC+1 (3,600,000 ms) and a target zone of UTC+0,
     * the result is the local parse plus 3,600,000 ms. An unknown zone ID falls back to GMT.
     */
    public static java.util.Date getDate(String pDateString, String pDateFormat, String pTimeZone)
            throws Exception {
        TimeZone tz = TimeZone.getTimeZone(pTimeZone);
        // getOffset(0) is the zone's offset at the epoch instant, not at the parsed date.
        int timezoneOffset = tz.getOffset(0);
        if (tz.inDaylightTime(getDate(pDateString, pDateFormat))) {
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
        java.util.Date localDt = sdf.parse(pDateString);
        long localTime = localDt.getTime();
        //adding local timezone offset
        Calendar c = Calendar.getInstance();
        // ZONE_OFFSET is the raw standard offset, without DST_OFFSET.
        long localOffset = c.get(Calendar.ZONE_OFFSET);
        return new java.util.Date(localTime + localOffset - timezoneOffset);
    }

    public static java.util.Date getDate(String pDateString) throws Exception {
        if (pDateString == null) {
            return null;
        }
        // A slash selects month/day/year with minutes only; otherwise the dashed form with seconds
        // and a fraction is used. Here hh is the 12-hour field and the pattern has no AM/PM
        // marker; getDate24 is the same with HH.
        String[] selector = {"MM/dd/yyyy hh:mm", "yyyy-MM-dd hh:mm:ss.S"};
        String pDateFormat = (pDateString.indexOf('/') != -1) ? selector[0] : selector[1];
        SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
        return sdf.parse(pDateString);
    }

    public static java.util.Date getDate24(String pDateString) throws Exception {
        if (pDateString == null) {
            return null;
        }
        String[] selector = {"MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm:ss.S"};
        String pDateFormat = (pDateString.indexOf('/') != -1) ? selector[0] : selector[1];
        SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
        return sdf.parse(pDateString);
    }

    public static String getFormattedDate(String pattern, java.util.Date date) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.applyPattern(pattern);
        return formatter.format(date);
    }

    /**
     * Returns null for null input, and otherwise reformats the string, choosing the parser from
     * the output pattern and not from the input. For example, "dd-MMM-yyyy HH:mm" contains HH, so
     * the string is read with getDate24.
     */
    public static String getFormattedDate(String pattern, String dateStr) throws Exception {
        if (dateStr == null) {
            return null;
        }
        java.util.Date date = null;
        if (pattern.indexOf("HH") != -1) {
            date = getDate24(dateStr);
        } else {
            date = getDate(dateStr);
        }
        return getFormattedDate(pattern, date);
    }

    /**
     * There is no null check here, so a null dateStr makes the parse throw.
     */
    public static String getFormattedDate(String toPattern, String fromPattern, String dateStr)
            throws Exception {
        java.util.Date date = getDate(dateStr, fromPattern);
        return getFormattedDate(toPattern, date);
    }

    /**
     * Omits zero parts and leaves a trailing space. For example, 3725 gives 1 hour, a remainder of
     * 125, 2 minutes and 5 seconds, so "1 Hrs 2 Min 5 Seconds ". Zero or negative input gives ""
     * because no part is greater than zero.
     */
    public static String getSecToHHMMSS(long iLongSecs) {
        String time = "";
        long hours = iLongSecs / 3600;
        if (hours > 0) {
            time = hours + " Hrs ";
        }
        long remainder = iLongSecs % 3600;
        long minutes = remainder / 60;
        if (minutes > 0) {
            time = time + minutes + " Min ";
        }
        long seconds = remainder % 60;
        if (seconds > 0) {
            time = time + seconds + " Seconds ";
        }
        return time;
    }

    /**
     * The current local time is truncated to whole seconds, with nanos set to 0.
     */
    public static Timestamp getCurrentDate() {
        java.util.Date currentDt = Calendar.getInstance().getTime();
        Timestamp currentDate =
            new Timestamp(currentDt.getYear(), currentDt.getMonth(), currentDt.getDate(),
                          currentDt.getHours(), currentDt.getMinutes(), currentDt.getSeconds(), 0);
        return currentDate;
    }


    /**
     * Gives the local start of the given day, 00:00:00.0, and 23:59:59.0 as the end, so the final
     * fractional second of the day lies after tsTo.
     */
    public static Timestamp[] getFromToDate(
                                            java.util.Date startDate) {

        Timestamp tsFrom =
            new Timestamp(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 0, 0, 0, 0);
        Timestamp tsTo =
            new Timestamp(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 23, 59, 59,
                          0);

        return new Timestamp[] { tsFrom, tsTo };
    }

    public static String format(String formatPattern, String columnTypeName,
                                Timestamp timeStamp) throws Exception {
        // Passes precision 0, so fractional digits appear only if the pattern carries an ".S…"
        // part.
        return format(formatPattern, columnTypeName, timeStamp, 0);
    }


    public static String format(String formatPattern, String columnTypeName,
                                Timestamp timeStamp,
                                int precision) throws Exception {

        // A null pattern uses the cached per-thread result format.
        if (formatPattern == null) {
            formatPattern = getDefaultResultDateFormat();
        }

        // Matching is a substring test on the upper-cased type name, so names such as
        // "TIMESTAMP(6)" or "DATETIME2" count as timestamp-like. Example: a DATE column with
        // "dd-MMM-yyyy HH:mm:ss.f" is formatted as "dd-MMM-yyyy HH:mm:ss".
        if ((!columnTypeName.toUpperCase().contains("TIMESTAMP") &&
             !columnTypeName.toUpperCase().contains("TIMESTMP") &&
             !columnTypeName.toUpperCase().contains("DATETIME") &&
             !columnTypeName.toUpperCase().contains("DATETIME2") &&
             !columnTypeName.toUpperCase().contains("SMALLDATETIME")) &&
            formatPattern.toLowerCase().endsWith(".f")) {

            // fractional seconds are dropped for non-timestamp column types
            formatPattern =
                    formatPattern.substring(0, formatPattern.toLowerCase().indexOf(".f"));

            return new SimpleDateFormat(formatPattern).format(timeStamp);

        } else if (columnTypeName.toUpperCase().contains("TIMESTAMP") ||
                   columnTypeName.toUpperCase().contains("TIMESTMP") ||
                   columnTypeName.toUpperCase().contains("DATETIME") ||
                   columnTypeName.toUpperCase().contains("DATETIME2") ||
                   columnTypeName.toUpperCase().contains("SMALLDATETIME")) {

            return formatTimestampBasedOnPrecision(formatPattern,
                                                   timeStamp,
                                                   precision);
        }

        // Reached for non-timestamp column types whose pattern does not end in ".f", so the
        // pattern is used unchanged.
        return new SimpleDateFormat(formatPattern).format(timeStamp);
    }


    /**
     * A pattern ending ".f" keeps the caller's precision, and one containing ".s" takes the
     * precision from the letters after the dot. Example: "HH:mm:ss.SSS" gives ".SSS", whose length
     * 4 minus 1 is 3, and the base pattern "HH:mm:ss". Fractional digits are appended after a
     * colon. precision must be zero or more, because a negative value makes the substring call
     * throw.
     */
    public static String formatTimestampBasedOnPrecision(String formatPattren,
                                                         Timestamp timestamp,
                                                         int precision) throws Exception {
        SimpleDateFormat simpleDateFormatForDB;
        String text = "";

        if (formatPattren.toLowerCase().endsWith(".f")) {
            formatPattren =
                    formatPattren.substring(0, formatPattren.toLowerCase().indexOf(".f"));

        } else if (formatPattren.toLowerCase().indexOf(".s") > -1) {
            precision =
                    formatPattren.substring(formatPattren.toLowerCase().indexOf(".s")).length() - 1; //getting precision from format string.
            formatPattren =
                    formatPattren.substring(0, formatPattren.toLowerCase().indexOf(".s"));

        } else {
            // Without a fraction marker the whole pattern is used and no null check applies.
            return new SimpleDateFormat(formatPattren).format(timestamp).toString();
        }


        simpleDateFormatForDB = new SimpleDateFormat(formatPattren);

        // A null timestamp yields "" on the fraction paths.
        if (timestamp != null) {
            text = simpleDateFormatForDB.format(timestamp).toString();

            int fractionalSecondsPartTemp = timestamp.getNanos();
            String fractionalPartTemp = fractionalSecondsPartTemp + "";
            String fractionalSecondsPart = "";

            // The decimal string of getNanos is cut to precision digits or right-padded with
            // zeros. For example, 123000000 with precision 3 gives "123", and 0 with precision 3
            // gives "000".
            if (fractionalPartTemp.length() >= precision) {
                fractionalSecondsPart = fractionalPartTemp.substring(0, precision);
            } else {
                fractionalSecondsPart = fractionalPartTemp;
                for (int i = 1; i <= (precision - fractionalPartTemp.length());
                     i++) {
                    fractionalSecondsPart += "0";
                }
            }

            // With precision 0 nothing is appended, so ".f" patterns with the default precision
            // show no fraction.
            if (precision > 0) {
                text += ":" + fractionalSecondsPart;
            }
        }

        return text;
    }

    /**
     * A common method to get the default Search Date Format (DISCV_SEARCH_DATE_FORMAT)
     * @return String
     */
    public static String getDefaultSearchDateFormat() throws Exception {

        // Unlike the result format, this lookup is not cached and reaches the DAO on every call.
        DataRepositoryDAO dataRepositoryDAO =
            (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
        RepositoryAttributeBean defaultFormat =
            dataRepositoryDAO.getRepositoryAttributeValue("DISCV_SEARCH_DATE_FORMAT",
                                                          0);

        if (defaultFormat != null && defaultFormat.getAttributeValue() != null) {
            return defaultFormat.getAttributeValue();
        }

        return "mm/dd/yyyy";
    }

    /**
     * This method will return the default format to be use for date columns(Date, Timestamp, Year, Time)
     *
     * @return String
     */
    public static String getDefaultResultDateFormat() throws Exception {

        // Only the first call on each thread queries the repository, and the value found or the
        // fallback pattern is stored for that thread.
        String resultDateFormat = defaultResultDateFormat.get();
        if (resultDateFormat != null) {
            return resultDateFormat;
        }

        DataRepositoryDAO dataRepositoryDAO =
            (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
        RepositoryAttributeBean defaultFormat =
            dataRepositoryDAO.getRepositoryAttributeValue("DISCV_RESULT_DATE_FORMAT",
                                                          0);

        if (defaultFormat != null && defaultFormat.getAttributeValue() != null) {
            defaultResultDateFormat.set(defaultFormat.getAttributeValue());
            return defaultFormat.getAttributeValue();
        }
        defaultResultDateFormat.set("dd-MMM-yyyy HH:mm:ss");
        return "dd-MMM-yyyy HH:mm:ss";
    }

}
