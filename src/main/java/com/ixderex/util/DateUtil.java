package com.ixderex.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dates as "yyyy-MM-dd" text.
 */
public class DateUtil {

    // today plus dayOffset days
    public static String getYMD(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    public static String getToday() {
        return getYMD(0);
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    // {year, month 1-12, day}
    public static List<Integer> getDateForString(String date) {
        List<Integer> list = new ArrayList<>();
        for (String part : date.split("-")) {
            list.add(Integer.parseInt(part.trim()));
        }
        return list;
    }

    // true when end is not before start (both zero-padded yyyy-MM-dd)
    public static boolean isDateOneBigger(String start, String end) {
        return end.compareTo(start) >= 0;
    }

    // inclusive at both ends
    public static boolean isEffectiveDate(Date date, Date begin, Date end) {
        return !date.before(begin) && !date.after(end);
    }
}
