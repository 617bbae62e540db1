// Stand-in for the treasury base library's date utilities (not the real product).
package kd.tmc.fbp.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static Date getCurrentDate() {
        return new Date();
    }

    public static Timestamp getCurrentTime() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String formatString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /** The start of the day. */
    public static Date truncateDate(Date date) {
        return getDataFormat(date, false);
    }

    /** The day's first instant, or with endOfDay its last second. */
    public static Date getDataFormat(Date date, boolean endOfDay) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
        c.set(Calendar.MINUTE, endOfDay ? 59 : 0);
        c.set(Calendar.SECOND, endOfDay ? 59 : 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getNextDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /** The day the given number of days before. */
    public static Date getLastDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, -days);
    }

    /** The same day the given number of months before. */
    public static Date getLastMonth(Date date, int months) {
        return add(date, Calendar.MONTH, -months);
    }

    /** The same day the given number of years before. */
    public static Date getLastYear(Date date, int years) {
        return add(date, Calendar.YEAR, -years);
    }

    /** The first day of the month offset months away, at the start of the day. */
    public static Date getFirstDateOfAnyMonth(Date date, int offset) {
        Calendar c = calendar(truncateDate(add(date, Calendar.MONTH, offset)));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** The last day of the month offset months away, at the start of the day. */
    public static Date getLastDateOfAnyMonth(Date date, int offset) {
        Calendar c = calendar(getFirstDateOfAnyMonth(date, offset));
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static Date getFirstDayOfMonth(Date date) {
        return getFirstDateOfAnyMonth(date, 0);
    }

    public static Date getLastDayOfMonth(Date date) {
        return getLastDateOfAnyMonth(date, 0);
    }

    public static Date getMinMonthDate(Date date) {
        return getFirstDateOfAnyMonth(date, 0);
    }

    /** The last second of the month. */
    public static Date getMaxMonthDate(Date date) {
        return getDataFormat(getLastDateOfAnyMonth(date, 0), true);
    }

    public static Date getFirstSeasonDate(Date date) {
        return getFirstDateOfAnyMonth(date, -((getMonth(date) - 1) % 3));
    }

    public static Date getLastSeasonDate(Date date) {
        return getLastDateOfAnyMonth(date, 2 - (getMonth(date) - 1) % 3);
    }

    public static Date getFirstYearDate(Date date) {
        return getFirstDateOfAnyMonth(date, 1 - getMonth(date));
    }

    public static Date getLastYearDate(Date date) {
        return getLastDateOfAnyMonth(date, 12 - getMonth(date));
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /** The month, 1 to 12. */
    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    /** The quarter, 1 to 4. */
    public static int getSeason(Date date) {
        return (getMonth(date) + 2) / 3;
    }

    /** The quarter of a month (1 to 12) as text, "1" to "4". */
    public static String getSeason(int month) {
        return String.valueOf((month + 2) / 3);
    }

    /** Whole days from start to end. */
    public static int getDiffDays(Date start, Date end) {
        return (int) Math.round((truncateDate(end).getTime() - truncateDate(start).getTime()) / 86400000d);
    }

    /**
     * The span from start to end as years, months and days, e.g. "1y2m3d"; parts that are 0 are
     * left out, and a span of no days is "0d".
     */
    public static String getDiff_ymd(Date start, Date end) {
        Period p = Period.between(localDate(start), localDate(end));
        String text = (p.getYears() != 0 ? p.getYears() + "y" : "") + (p.getMonths() != 0 ? p.getMonths() + "m" : "")
                + (p.getDays() != 0 ? p.getDays() + "d" : "");
        return text.isEmpty() ? "0d" : text;
    }

    private static LocalDate localDate(Date date) {
        return new Date(date.getTime()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = calendar(date);
        c.add(field, amount);
        return c.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
