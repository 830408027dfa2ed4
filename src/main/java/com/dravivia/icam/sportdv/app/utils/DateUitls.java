/*
 * Formats and parses dates with SimpleDateFormat patterns, counts whole days or hours between two
 * moments, turns second counts into clock-style strings, and turns timestamp strings into labels
 * relative to a reference time. Most conversions go through getFormatDate and the
 * getFormatDateTime overloads. When format or parse throws, these retry once with a fixed pattern,
 * and they return null or an empty string instead of throwing. The Date-based day counter first
 * drops the time of day by formatting each date as yyyy-MM-dd and parsing it back. The instance
 * methods at the end read epoch timestamps in seconds or milliseconds and all feed
 * getDateBetweenTodaysValues.
 */
package com.dravivia.icam.sportdv.app.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUitls {
    private final static String DATE_FORMAT = "yyyy-MM-dd";
    private final static String DAY_FORMAT = "yyyyMMdd";
    private final static String MONTH_FORMAT = "yyyy-MM";
    private final static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public final static String TIME_FORMAT_HOUR = "HH:mm";
    private final static String DATE_FORMAT_CN = "yyyy年MM月dd日";
    private final static String TIME_FORMAT_CN = "yyyy年MM月dd日 HH:mm:ss";
    /**
     * 86,400,000 milliseconds in one day, which fits in an int.
     */
    public final static int TIME_DAY_MILLISECOND = 1000 * 60 * 60 * 24;
    /**
     * 3,600,000 milliseconds in one hour, used as the divisor for hour counts.
     */
    public static final int TIME_DELAY = 1000 * 60 * 60;

    /**
     * 得到两个日期背间的天数
     *
     * @param StartDate
     * @param endDate
     * @return
     */
    public static int getDaysBetweenDates(Date StartDate, Date endDate) {
        // Round-tripping through yyyy-MM-dd sets both values to local midnight, so 23:00 on one
        // day to 01:00 on the next counts as 1. A null date becomes "", which neither pattern
        // parses, so the subtraction below throws NullPointerException.
        Date beginDate = getFormatDateTime(getFormatDate(StartDate), DATE_FORMAT);
        Date tempEndDate = getFormatDateTime(getFormatDate(endDate), DATE_FORMAT);
        // Integer division truncates toward zero, and the result is negative when the end precedes
        // the start.
        long days = (tempEndDate.getTime() - beginDate.getTime())
                / (TIME_DAY_MILLISECOND);
        return Long.valueOf(days).intValue();
    }

    /**
     * 得到两个时间之间的小时数
     *
     * @param strStartDate
     * @param strEndDate
     * @return
     */
    public static int getDaysBetweenTimes(String strStartDate, String strEndDate) {
        // Despite the name, the result is whole hours: 08:00:00 to 10:59:59 on the same day gives
        // 2. Both strings must match yyyy-MM-dd HH:mm:ss, or the subtraction fails on a null.
        Date beginDate = getFormatDateTime(strStartDate, TIME_FORMAT);
        Date tempEndDate = getFormatDateTime(strEndDate, TIME_FORMAT);
        long days = (tempEndDate.getTime() - beginDate.getTime())
                / (TIME_DELAY);
        return Long.valueOf(days).intValue();
    }

    /**
     * 得到两个日期背间的天数
     *
     * @param strStartDate
     * @param strEndDate
     * @return
     */
    public static int getDaysBetweenDates(String strStartDate, String strEndDate) {
        // DateFormat.parse(String) may stop before the end of the text, so a full "yyyy-MM-dd
        // HH:mm:ss" string parses here as its date alone, and the time of day is ignored.
        Date beginDate = getFormatDateTime(strStartDate, DATE_FORMAT);
        Date tempEndDate = getFormatDateTime(strEndDate, DATE_FORMAT);
        long days = (tempEndDate.getTime() - beginDate.getTime())
                / (TIME_DAY_MILLISECOND);
        return Long.valueOf(days).intValue();
    }

    /**
     * 将date时间格式化为yyyy-MM-dd格式的时间
     *
     * @param curDate
     * @return yyyy-MM-dd
     */
    public static String getFormatDate(Date curDate) {
        return getFormatDate(curDate, DATE_FORMAT);
    }

    /**
     * 日期格式化
     *
     * @param curDate
     * @param pattern
     * @return
     */
    public static String getFormatDate(Date curDate, String pattern) {
        // Returns "" for a null date and null if both patterns fail.
        String return_value = null;
        if (curDate == null)
            return "";
        // The constructor is outside the try, so an invalid pattern throws
        // IllegalArgumentException to the caller instead of using the fallback.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            return_value = formatter.format(curDate);
        } catch (Exception e) {
            formatter = new SimpleDateFormat(DATE_FORMAT);
            try {
                return_value = formatter.format(curDate);
            } catch (Exception e1) {
                return_value = null;
            }
        }
        return return_value;
    }

    /**
     * 将date时间格式化为yyyy-MM-dd HH:mm:ss格式的时间
     *
     * @param curDate
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getFormatDateTime(Date curDate) {
        return getFormatDateTime(curDate, TIME_FORMAT);
    }

    /**
     * The round trip through yyyy-MM-dd HH:mm:ss drops milliseconds. A null input becomes "",
     * which does not parse, so the result is null.
     */
    public static Date getFormatDateTimeToTime(Date curDate) {
        return getFormatDateTime(getFormatDateTime(curDate));
    }

    /**
     * 返回时间格式： yyyy年MM月dd日 HH:mm:ss
     *
     * @param curDate
     * @return
     */
    public static String getFormatDateTime_CN(Date curDate) {
        return getFormatDateTime(curDate, TIME_FORMAT_CN);
    }

    /**
     * 将时间格式化为指定格式
     *
     * @param curDate
     * @param pattern
     * @return
     */
    public static String getFormatDateTime(Date curDate, String pattern) {
        // Same fallback scheme as getFormatDate, but the fallback pattern includes the time and
        // failure yields "" rather than null.
        String return_value = "";
        if (curDate == null)
            return return_value;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            return_value = formatter.format(curDate);
        } catch (Exception e) {
            formatter = new SimpleDateFormat(TIME_FORMAT);
            try {
                return_value = formatter.format(curDate);
            } catch (Exception e1) {
                return_value = "";
            }
        }
        return return_value;
    }

    /**
     * 将字符串转换为日期时间格式yyyy-MM-dd HH:mm:ss
     *
     * @param curDateStr
     * @return
     */
    public static Date getFormatDateTime(String curDateStr) {
        return getFormatDateTime(curDateStr, TIME_FORMAT);
    }

    /**
     * 字符串转日期 根据传入的日期格式
     *
     * @param curDateStr
     * @param pattern 日期格式，默认yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static Date getFormatDateTime(String curDateStr, String pattern) {
        // Null input gives null. Text that does not match pattern is retried as yyyy-MM-dd
        // HH:mm:ss, and null is returned if that also fails.
        Date return_value = null;
        if (curDateStr == null)
            return return_value;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            return_value = formatter.parse(curDateStr);
        } catch (Exception e) {
            formatter = new SimpleDateFormat(TIME_FORMAT);
            try {
                return_value = formatter.parse(curDateStr);
            } catch (Exception e1) {
                return_value = null;
            }
        }
        return return_value;
    }

    /**
     * Uses the caller's formatter as given and returns null after printing the stack trace when
     * parsing fails.
     */
    public static Date parseStringToDate(SimpleDateFormat format, String string){
        Date date = null;
        try {
            date = format.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 秒数转换为全格式时间（如"12：10：12"）
     */
    public static String timeToFormatStrAll(long duration) {
        // Example: 3725 seconds gives hour 1, minute 2, second 5, and so "01:02:05". Hours are not
        // capped, so 360000 seconds gives "100:00:00".
        long hour = duration / 3600;
        long minute = (duration % 3600) / 60;
        long second = (duration % 3600) % 60;
        String strHour = "";
        String strMinute = "";
        String strSecond = "";

        if (hour == 0) {
            strHour = "00:";
        } else if (hour < 10) {
            strHour = "0" + hour + ":";
        } else {
            strHour = hour + ":";
        }
        if (minute == 0) {
            strMinute = strHour + "00:";
        } else if (minute < 10) {
            strMinute = strHour + "0" + minute + ":";
        } else {
            strMinute = strHour + minute + ":";
        }
        if (second < 10) {
            strSecond = strMinute + "0" + second;
        } else {
            strSecond = strMinute + second;
        }
        return strSecond;
    }

    /**
     * 秒数转换为时间（如”05 : 12“）
     */
    public static String timeToFormatStrMinAndSec(long duration) {
        // Minutes are not reduced modulo 60: 3725 seconds gives "62:05".
        long minute = duration / 60;
        long second = duration % 60;
        String strHour = "";
        String strMinute = "";
        String strSecond = "";

        if (minute == 0) {
            strSecond = strHour + "00:";
        } else if (minute < 10) {
            strSecond = "" + "0" + minute + ":";
        } else {
            strSecond = "" + minute + ":";
        }
        if (second < 10) {
            strSecond = strSecond + "0" + second;
        } else {
            strSecond = strSecond + second;
        }
        return strSecond;
    }

    /***
     * 秒置为日期格式
     *
     * @param time
     * @return
     */
    public String FomatTime(String time) {
        // Reads time as whole seconds and formats it as a year-month-day date in the default time
        // zone.
        String dateStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

        // Integer.parseInt limits input to 2147483647 seconds, and longer values such as
        // millisecond strings throw NumberFormatException.
        long lt = new Long(Integer.parseInt(time));
        lt = lt * 1000;
        Date date = new Date(lt);
        dateStr = sdf.format(date);
        return dateStr;
    }

    /***
     * 秒置为日期格式
     *
     * @param time
     * @return
     */
    public String FomatTimeHour(String time) {
        // Same conversion as FomatTime but keeps only hour and minute, for example "123" gives the
        // HH:mm of 123000 ms after the epoch in the default time zone.
        String dateStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        long lt = new Long(Integer.parseInt(time));
        lt = lt * 1000;
        Date date = new Date(lt);
        dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * 格式化时间戳
     *
     * @param timeStamp
     * @return
     */
    public Date FormatTimeStamp(String timeStamp) {
        // Null input returns the current time. Strings of at most 10 characters are read as
        // seconds and longer ones as milliseconds, so "123" becomes 123000 ms. Non-numeric text
        // throws NumberFormatException.
        Date dtFrom = new Date();
        if (timeStamp != null) {
            long tempStamp = Long.parseLong(timeStamp);
            if (timeStamp.length() <= 10) {
                tempStamp = tempStamp * 1000;
            }
            dtFrom = new Timestamp(tempStamp);
        }
        return dtFrom;
    }

    /**
     * secValues must be in seconds, because FomatTime and FomatTimeHour multiply it by 1000. More
     * than 2 calendar days before todaysValues gives the full date, 2 and 1 give labelled HH:mm,
     * and anything else (same day, or secValues later) picks a label by hour. The bands are 6–7,
     * 8–10, 11–12 and 13–17, and the last label covers 18–23 and 0–5.
     */
    public String getDateBetweenTodaysValues(String secValues, String todaysValues) {
        int days = DateUitls.getDaysBetweenDates(FormatTimeStamp(secValues), FormatTimeStamp(todaysValues));
        String strHour = FomatTimeHour(secValues);
        if (days > 2) {
            return FomatTime(secValues);
        } else {
            if (days == 2) {
                return "前天:" + strHour;
            } else if (days == 1) {
                return "昨天:" + strHour;
            } else {
                Calendar calendar = getTimeCalender(secValues);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour >= 6 && hour < 8) {
                    return "早上:" + strHour;
                } else if (hour >= 8 && hour < 11) {
                    return "上午:" + strHour;
                } else if (hour >= 11 && hour < 13) {
                    return "中午:" + strHour;
                } else if (hour >= 13 && hour < 18) {
                    return "下午:" + strHour;
                } else {
                    return "晚上:" + strHour;
                }
            }
        }
    }

    public Calendar getTimeCalender(String time) {
        // The calendar of a new formatter is set from the argument, read as a timestamp in
        // seconds or milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        // Each call builds its own formatter, so the returned calendar is not shared between
        // calls.
        Calendar calendar = sdf.getCalendar();
        calendar.setTime(FormatTimeStamp(time));
        return calendar;
    }
}
