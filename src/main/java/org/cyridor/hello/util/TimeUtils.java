/*
 * Converts between epoch milliseconds, epoch seconds held as doubles, and formatted date strings,
 * all in the JVM's default time zone with Locale.CHINA formatting. Each call builds its own
 * SimpleDateFormat or Calendar. The only shared state is the DecimalFormat that rounds second
 * values before they are scaled to milliseconds. imTimeConvert combines the private midnight and
 * year-start helpers with getWeekOfDate and timeToDate to pick a label whose detail shrinks as the
 * timestamp gets older.
 */
package org.cyridor.hello.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    /**
     * 86,400,000 ms; the trailing L makes the last multiplication long.
     */
    public final static long TIME_1_DAY = 24*60*60*1000L;
    public final static long TIME_1_HOUR = 60*60*1000L;

    /**
     * Counts whole 24-hour blocks between the two instants in either order, truncating, so two
     * instants 36 hours apart give 1 whatever calendar days they span.
     */
    public static int differentDaysByMillisecond(long d1, long d2) {
        long diff;
        if (d1 < d2) {
            diff = d2 - d1;
        } else {
            diff = d1 - d2;
        }
        return (int) (diff / TIME_1_DAY);
    }

    /**
     * 时间日期格式转换
     *
     * @param date /String类型/必须
     * @param currentFormat 当前时间的格式
     * @param destFromat 转换成的时间的格式
     * @return String
     */
    public static String timeTransform(String date, String currentFormat, String destFromat) {
        // The same formatter parses with the source pattern and, after applyPattern, formats with
        // the destination one; unparseable input prints the stack trace and yields null.
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentFormat, Locale.CHINA);
        Date temp = null;
        try {
            temp = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFormat.applyPattern(destFromat);
        if(temp != null) {
            return dateFormat.format(temp);
        }
        return null;
    }

    public static String timeToDate(long timeStamp,String destFromat){
        SimpleDateFormat dateFormat = new SimpleDateFormat(destFromat, Locale.CHINA);
        return dateFormat.format(new Date(timeStamp));
    }

    /**
     * Pattern "0" rounds to a whole number with DecimalFormat's default half-even rule, so 1.5
     * becomes "2" and 2.5 also becomes "2"; callers then multiply by 1000, treating the double as
     * seconds.
     */
    private static DecimalFormat df = new DecimalFormat("0");

    public static String timeToDate(double timeStamp){
        long timeStampMillis = Long.parseLong(df.format(timeStamp)) * 1000L;
        return timeToDate(timeStampMillis,"HH:mm:ss");
    }

    public static long timeToTimeStamp(double timeStamp){
        return Long.parseLong(df.format(timeStamp)) * 1000L;
    }

    public static String imTimeConvert(double timeStamp){

        String value = "";
        long current = System.currentTimeMillis();

        long todayStartTime = todayStartTimeStamp();
        long yestodayStartTime = todayStartTime - TIME_1_DAY;
        long lastWeekStartTime = todayStartTime - 7 * TIME_1_DAY;
        long yearStartTime = yearStartTimeStamp();
        long timeStampMillis = Long.parseLong(df.format(timeStamp)) * 1000L;

        // Branches are tested newest first, so a timestamp later than now also lands here, and in
        // early January the weekday range wins over the year range.
        if (timeStampMillis >= todayStartTime) {
            value = timeToDate(timeStampMillis,"HH:mm");
        } else if(timeStampMillis < todayStartTime && timeStampMillis >= yestodayStartTime) {
            value = "昨天" + timeToDate(timeStampMillis, "HH:mm");
        } else if(timeStampMillis < yestodayStartTime && timeStampMillis >= lastWeekStartTime) {
            // Covers the six days before yesterday: a stamp at 10:00 five days ago gives that
            // weekday's name followed by "10:00".
            value = getWeekOfDate(timeStampMillis) + timeToDate(timeStampMillis, "HH:mm");
        } else if(timeStampMillis < lastWeekStartTime && timeStampMillis >= yearStartTime) {
            // Anything older than the weekday range but still inside the current calendar year
            // shows month and day only.
            value = timeToDate(timeStampMillis, "MM-dd");
        } else {
            value = timeToDate(timeStampMillis, "yyyy-MM-dd");
        }
        return value;
    }

    public static String getWeekOfDate(long time) {
        String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三",
                "星期四", "星期五", "星期六" };
        Calendar calendar = Calendar.getInstance();
        Date date= new Date(time);
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // Sunday-first array from 0 to 6.
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDaysName[intWeek];
    }

    private static long yearStartTimeStamp(){
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        // clear() drops every date and time field, so only the year read above survives before
        // January 1 at midnight is set explicitly.
        localCalendar.clear();
        localCalendar.set(Calendar.YEAR, year);
        localCalendar.set(Calendar.MONTH, 0);
        localCalendar.set(Calendar.DATE, 1);
        localCalendar.set(Calendar.HOUR_OF_DAY, 0);
        localCalendar.set(Calendar.MINUTE, 0);
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MILLISECOND, 0);
        return localCalendar.getTime().getTime();
    }

    private static long todayStartTimeStamp(){

        Calendar calendar = Calendar.getInstance();
        // Keeps today's date and sets each time field to its minimum, giving local midnight at the
        // start of today.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        return calendar.getTime().getTime();
    }

    public static String getDayAgoString(int n, String separator) {
        // separator is spliced into the pattern, so any pattern letters or quotes in it are
        // interpreted by SimpleDateFormat; with "-" the result reads like yyyy-MM-dd.
        SimpleDateFormat dataFmt = new SimpleDateFormat("yyyy" + separator +"MM" + separator + "dd", Locale.CHINA);
        // Multiplying by TIME_1_DAY widens n to long; it steps back whole 24-hour blocks from now,
        // and a negative n gives a future date.
        return dataFmt.format(new Date(System.currentTimeMillis() - n * TIME_1_DAY));
    }
    public static String getTodayHourString(String separator) {
        SimpleDateFormat dataFmt = new SimpleDateFormat("HH" + separator +"mm" + separator + "ss", Locale.CHINA);
        return dataFmt.format(new Date(System.currentTimeMillis()));
    }
}
