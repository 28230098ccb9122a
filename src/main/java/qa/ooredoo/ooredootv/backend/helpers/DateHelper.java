/*
 * Static date utilities that convert between Date objects, strings in compact "yyyyMMddHHmmss" or
 * "yyyyMMdd" layouts, and millisecond longs. They also shift dates by calendar fields and build
 * display text such as ages, relative labels, remaining time and clock strings, taking translated
 * words from DOld.localize keys. Most methods build a fresh Calendar in the device's default time
 * zone and a fresh SimpleDateFormat on each call; one formatter is kept static and shared. Parsers
 * print ParseException and swallow it, returning null or 0 instead, so callers must check. Months
 * follow Calendar's zero-based numbering, where January is 0.
 */
package qa.ooredoo.ooredootv.backend.helpers;

import android.text.format.DateFormat;
import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.concurrent.TimeUnit;

import qa.ooredoo.ooredootv.defines.DOld;

public class DateHelper {


    /**
     * This one formatter instance is shared by dateToLong and by anyone calling getSharedFormat.
     * SimpleDateFormat keeps working state while it parses and formats, so calls through this
     * instance must not overlap across threads.
     */
    private static SimpleDateFormat sharedFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static SimpleDateFormat getSharedFormat() {
        return sharedFormat;
    }

    /**
     * Keeps the year, month and day of pDate and replaces the clock time.
     * Calendar.set(y,m,d,h,m,s) does not touch MILLISECOND, so the milliseconds survive:
     * 10:15:30.250 with (0,0,0) gives 00:00:00.250 on the same day.
     */
    public static Date editDate(Date pDate, int pHour, int pMinute, int pSecond)    {
        Calendar Cal = Calendar.getInstance();    // creates calendar
        Cal.setTime(pDate);    			  // sets calendar time/date
        int month= Cal.get(Calendar.MONTH);
        int year= Cal.get(Calendar.YEAR);
        int day= Cal.get(Calendar.DATE);
        Cal.set(year,month,day,pHour,pMinute,pSecond);
        Date DateResult = (Date) pDate.clone();
        DateResult.setTime(Cal.getTimeInMillis());
        return DateResult;
    }

    /**
     * The month is zero-based, and the clock fields come from the current time, though only the
     * date part is formatted. Calendar is lenient by default, so fields out of range roll over:
     * (5, 0, 1990) gives "19900105", while (31, 1, 2001) resolves to 3 March and gives "20010303".
     */
    public static String createBirthDate(int birthdayDay,int birthdayMonth,int birthdayYear)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE,birthdayDay);
        cal.set(Calendar.MONTH,birthdayMonth);
        cal.set(Calendar.YEAR,birthdayYear);
        Date date =cal.getTime();
        SimpleDateFormat DesiredFormat = new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
        return DesiredFormat.format(date);
    }

    public static int getYear(String date)
    {
        // Returns 0 when the text does not parse. In getMonth a 0 can therefore mean either
        // January or bad input.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
        Date date2 = null;
        try {
            date2 = inputFormat.parse(date);
            Calendar order = Calendar.getInstance();
            order.setTime(date2);
             return order.get(Calendar.YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getMonth(String date)
    {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
        Date date2 = null;
        try {
            date2 = inputFormat.parse(date);
            Calendar order = Calendar.getInstance();
            order.setTime(date2);
            return order.get(Calendar.MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
    public static int getDay(String date)
    {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
        Date date2 = null;
        try {
            date2 = inputFormat.parse(date);
            Calendar order = Calendar.getInstance();
            order.setTime(date2);
            return order.get(Calendar.DATE);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Only the keys "day", "month" and "year" are matched. Any other string falls through to day
     * of month, and a null key throws NullPointerException because the switch is on a String.
     */
    public static int getFromDate(Date pDate, String pFormat)
    {
        Calendar Cal = Calendar.getInstance();    // creates calendar
        Cal.setTime(pDate);    			  // sets calendar time/date
        switch(pFormat)
        {
            case "day":
                return Cal.get(Calendar.DATE);
            case "month":
                return Cal.get(Calendar.MONTH);
            case "year":
                return Cal.get(Calendar.YEAR);
        }
        return Cal.get(Calendar.DATE);
    }
    /**
     * Builds the age as the difference in calendar years, minus one if today's day of year comes
     * before the birth's day of year. For example, birth (2000, 5, 10), which is 10 June, checked
     * on a day in March 2020 gives 20 - 1 = "19".
     */
    public static String getAge(int year, int month, int day)
    {
       Calendar dob = Calendar.getInstance();
       Calendar today = Calendar.getInstance();

        // set(y,m,d) leaves the current time of day in dob; only the YEAR and DAY_OF_YEAR fields
        // are read afterwards.
        dob.set(year, month, day);

        int age1 = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)){
            age1--;
        }

        Integer ageInt = new Integer(age1);
        return ageInt.toString();
    }
    public static String getAge(String birthDate)
    {
        // Null or empty input gives "". A non-empty value must parse as yyyyMMdd, because the
        // parsed Date is passed to setTime without a null check.
        if (birthDate!=null &&birthDate.length()!=0)
        {
            Date date=getDateFromString(birthDate,"yyyyMMdd");
            Calendar order = Calendar.getInstance();
            order.setTime(date);
            return getAge(order.get(Calendar.YEAR),order.get(Calendar.MONTH),order.get(Calendar.DATE));
        }
        else
            return "";
    }
    public static String getBirthDate(String birthDate)
    {
        if (birthDate!=null &&birthDate.length()!=0) {
            Date date = getDateFromString(birthDate, "yyyyMMdd");
            // Reorders a stored yyyyMMdd value for display, for example "19900105" becomes
            // "05/01/1990".
            return stringDateWithFormat(date, "dd/MM/yyyy");
        }
        else
            return "";
    }


    /**
     * Uses the current year. The milliseconds are left at those of the current time, and
     * out-of-range day or month values roll over under lenient resolution when the time is read.
     */
    public static Date createDate(int pDays, int pMonth, int pHour, int pMinute, int pSecond)    {
        Calendar Cal = Calendar.getInstance();    // creates calendar
        Cal.set(Calendar.DAY_OF_MONTH,pDays);
        Cal.set(Calendar.MONTH,pMonth);
        Cal.set(Calendar.HOUR_OF_DAY,pHour);
        Cal.set(Calendar.MINUTE,pMinute);
        Cal.set(Calendar.SECOND,pSecond);
        Date DateResult = new Date();
        DateResult.setTime(Cal.getTimeInMillis());
        return DateResult;
    }


    /**
     * edit date months
     */
    public static Date editDateMonths(Date pDate, int pMonths)    {
        Calendar Cal = Calendar.getInstance();    // creates calendar
        Cal.setTime(pDate);    			  // sets calendar time/date
        // Calendar.add clamps to the end of a shorter month, so 31 January plus 1 month gives the
        // last day of February. A negative count moves backwards.
        Cal.add(Calendar.MONTH, pMonths);     // adds given months to calendar
        Date DateResult = (Date) pDate.clone();
        DateResult.setTime(Cal.getTimeInMillis());
        return DateResult;
    }

    /**
     * add seconds to date
     */
    public static Date addDateSeconds(Date pDate, int pSeconds)  {
        Calendar Cal = Calendar.getInstance();    // creates calendar
        Cal.setTime(pDate);    			  // sets calendar time/date
        // A negative count subtracts seconds. Cloning pDate returns a new object, so the argument
        // is left unchanged.
        Cal.add(Calendar.SECOND, pSeconds);     // adds given seconds to calendar
        Date DateResult = (Date) pDate.clone();
        DateResult.setTime(Cal.getTimeInMillis());
        return DateResult;
    }
    /**
     * add days to date
     */
    public static Date addDateDays(Date pDate, int pDays)    {
        Calendar Cal = Calendar.getInstance();    // creates calendar
        Cal.setTime(pDate);    			  // sets calendar time/date
        // Adding Calendar.DATE keeps the wall-clock time across daylight-saving changes, unlike
        // adding a fixed 86,400,000 ms.
        Cal.add(Calendar.DATE, pDays);     // adds given days to calendar
        Date DateResult = (Date) pDate.clone();
        DateResult.setTime(Cal.getTimeInMillis());
        return DateResult;
    }
    /**
     * edit date minutes
     */
    public static Date editDateMinutes(Date pDate, int date)    {
        // Unlike its sibling methods, this one accepts null and returns null.
        if(pDate == null)
            return null;

        Calendar Cal 		= Calendar.getInstance();    // creates calendar
        Cal.setTime(pDate);    			  // sets calendar time/date
        Cal.add(Calendar.MINUTE, date);     // adds given minutes to calendar

        Date DateResult = (Date) pDate.clone();
        DateResult.setTime(Cal.getTimeInMillis());
        return DateResult;
    }
    /**
     * edit date hours
     */
    public static Date editDateHours(Date pDate, int date)    {
        Calendar Cal = Calendar.getInstance();    // creates calendar
        Cal.setTime(pDate);    			  // sets calendar time/date
        // For add, HOUR and HOUR_OF_DAY both move the date by whole hours, so 23:00 plus 2 lands
        // at 01:00 the next day.
        Cal.add(Calendar.HOUR, date);     // adds given hours to calendar
        Date DateResult = (Date) pDate.clone();
        DateResult.setTime(Cal.getTimeInMillis());
        return DateResult;
    }

    public static String stringFromDate(Date pDate)
    {
        // Uses the same layout as dateFromString and sharedFormat, so the output parses back to
        // the same second in the same time zone. A time of 2:05:09 PM ends in "140509".
        return stringDateWithFormat(pDate, "yyyyMMddHHmmss");
    }
    /**
     * create showdate as string from date with format string
     */
    public static String stringDateWithFormat(Date pDate, String pFormat)
    {
        // Uses the device's default locale for month and weekday names; formatTime(Date, String)
        // is the variant that fixes English.
        SimpleDateFormat sdf = new SimpleDateFormat(pFormat);
        return sdf.format(pDate);
    }


    public static Date dateFromString(String pDateText)   {
        // Null or empty text gives null without parsing. Unparseable text also gives null, after
        // the stack trace is printed. The text is read in the default time zone.
        if(pDateText == null || pDateText.isEmpty())
            return null;

        SimpleDateFormat   dateFormat   = new SimpleDateFormat("yyyyMMddHHmmss");
        Date DateResult = null;
        try {
            DateResult = dateFormat.parse(pDateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return DateResult;
    }

    public static Date getDateFromString(String pDateText,String format)
    {
        // Has no empty-text check; any parse failure returns null.
        SimpleDateFormat   dateFormat   = new SimpleDateFormat(format);
        Date DateResult = null;
        try {
            DateResult = dateFormat.parse(pDateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return DateResult;
    }

    public static long getLongTime(Date pDate)  {
        // Gives the same epoch milliseconds as pDate.getTime(), routed through a Calendar.
        Calendar Cal = Calendar.getInstance();     // creates calendar
        Cal.setTime(pDate);
        return Cal.getTimeInMillis();
    }

    public static String stringDetailedDate(Date pStartDate, Date pEndDate)
    {
        return stringDetailedDate(pStartDate,pEndDate,false);
    }

    /**
     * Chooses a label by comparing start and end with the current moment using the strict
     * before/after checks. Both in the past gives a "recorded_at" or "catchup_at" prefix plus the
     * start time. Start past and end future gives a "now" label. A future start is labelled by
     * day. Any other case, such as a start exactly equal to now, leaves the result empty.
     */
    public static String stringDetailedDate(Date pStartDate, Date pEndDate,boolean isRecord)  {
        if(pStartDate == null || pEndDate == null)
            return "";
        String showDate = "";
        Date currentDate = new Date();
        // The Calendar holds the start time in the default time zone; every formatted time below
        // comes from it.
        long timeOffset = DateHelper.getLongTime(pStartDate);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeOffset);
        if ( (pStartDate.before(currentDate)) && (pEndDate.before(currentDate)))
        {
            if (isRecord)
                showDate = DOld.localize("recorded_at") +" ";
            else
                showDate = DOld.localize("catchup_at") +" "; // catch up days date
            showDate = showDate + DateFormat.format("EEE dd.MM. 'at' hh:mm a", c);
            return showDate;
        }
        else if ((pStartDate.before(currentDate)) && (pEndDate.after(currentDate)))
        { // now date
            if (isRecord)
                showDate = DOld.localize("recording_now_small");
            else
                showDate = DOld.localize("playing_now");
            return showDate;
        }
        else if ((pStartDate.after(currentDate)))
        {
            // "Tomorrow" is taken as now plus 24 hours. Only day-of-month numbers are compared,
            // and the tomorrow check runs before the today check.
            Date date = new Date(currentDate.getTime() + (1000 * 60 * 60 * 24));
            int date_tomorrow = DateHelper.getDayOfMonth(date);
            int date_today = DateHelper.getDayOfMonth(currentDate);
            int date_startDate = DateHelper.getDayOfMonth(pStartDate);
            if (date_startDate==date_tomorrow)
            {
                if (isRecord)
                    return DOld.localize("scheduled_at")+" " + DateFormat.format("HH:mm a", c);
                else
                    return DOld.localize("tomorrow_at")+" " + DateFormat.format("HH:mm a", c);
            }
            else if (date_today==date_startDate)
            {
                if (isRecord)
                    return DOld.localize("scheduled_at")+" " + DateFormat.format("HH:mm a", c);
                else
                    return DOld.localize("today_at")+" " + DateFormat.format("HH:mm a", c);
            }
            else
            {
                // For other future days the non-record text has no localized prefix, only the
                // weekday, date and 12-hour time.
                if (isRecord)
                    showDate = DOld.localize("scheduled_at")+" " + DateFormat.format("EEE dd.MM. 'at' hh:mm a", c);
                else
                    showDate = (String) DateFormat.format("EEE dd.MM. 'at' hh:mm a", c);
            }

        }
        // This is reached with the far-future text, or with "" when no branch matched.
        return showDate;
    }

    public static Long getLongDate(String sDate) {

        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    public static Long toLongDate(String date)  {
        final Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }


    public static String getTime(String sDate, String fomrat){
        // Parses sDate with the caller's pattern and reformats it as hour and minute separated by
        // a dot. For example, ("…140509", "yyyyMMddHHmmss") gives "14.05". Returns null if the
        // text does not parse.
        SimpleDateFormat sdfDate = new SimpleDateFormat(fomrat);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH.mm");
        String strDate=null;
        try
        {
            Date date = sdfDate.parse(sDate);
            strDate = sdfTime.format(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Goes through the shared formatter, so it is tied to sharedFormat's state. Unparseable text
     * gives 0L, which is the epoch itself and cannot be told apart from a real value of 0.
     */
    public static Long dateToLong(String pDate)   {
        long unixtime;
        try {
            // getTime() function returns the time in long for date
            unixtime = sharedFormat.parse(pDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            unixtime = 0L;
        }
        return unixtime;

    }

    /**
     * Returns the minute of the hour in the default time zone as two digits, not a total. For
     * example, 125000 ms gives "02" in zones whose offset is a whole number of hours.
     */
    public static String getMinuteFromLong(long time)
    {
        SimpleDateFormat myFormat = new SimpleDateFormat("mm");
        return myFormat.format(new Date(time));
    }

    /**
     * Format data
     */
    public static String formatDate(String dateUtcString)
    {
        // The text is parsed in the default time zone with no UTC conversion, whatever the
        // parameter name suggests. The output uses English month abbreviations, for example "05
        // Jan 1990".
        Date date = DateHelper.dateFromString(dateUtcString);
        SimpleDateFormat DesiredFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        return DesiredFormat.format(date);
    }

    public static String formatTime(String dateUtcString)  {
        Date date = DateHelper.dateFromString(dateUtcString);
        SimpleDateFormat DesiredFormat = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
        return DesiredFormat.format(date);
    }


    /**
     * Null gives "" instead of an exception. The English locale keeps the digits Western on any
     * device.
     */
    public static String formatTime(Date date)  {
        if(date == null)
            return "";
        SimpleDateFormat DesiredFormat = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
        return DesiredFormat.format(date);
    }

    /**
     * This method return date in desired format.
     */
    public static String formatTime(Date date,String pDateFormat)  {
        // With the English locale fixed, "a" always prints AM or PM and month names are English,
        // whatever the device locale.
        if(date == null || pDateFormat == null || pDateFormat.isEmpty())
            return "";
        SimpleDateFormat DesiredFormat = new SimpleDateFormat(pDateFormat,Locale.ENGLISH);
        return DesiredFormat.format(date);
    }

    public static Date millisecondsToDate(long milliseconds)   {
        Date date = new Date();
        date.setTime(milliseconds);
        return date;
    }

    /**
     * Signed result: a negative value means the end comes before the start. Integer division
     * truncates toward zero, so 90 s gives 1 and -90 s gives -1.
     */
    public static int getMinuteDifference(Date pStartDate, Date pEndDate)  {
        long start_t = getLongTime(pStartDate);
        long end_t = getLongTime(pEndDate);
        long diff_t = end_t - start_t;
        long diffInSeconds = diff_t / 1000;
        long diffInMinutes = diffInSeconds / 60;
        return (int) diffInMinutes;
    }

    public static long getDateDiff(Date pStartDate, Date pEndDate)   {
        // The absolute value makes the order of the arguments irrelevant.
        return Math.abs(pEndDate.getTime() - pStartDate.getTime());
    }


    /**
     * Picks the largest unit with a nonzero truncated count. Days are checked first, then hours,
     * then minutes. For example, 26 h 30 min gives "1 " followed by localize("day"), and 90 min
     * gives "1 " followed by localize("hr"). A gap under one minute returns null.
     */
    public static String getRemainingTime(String date, Date endDate)    {
        Date pStartDate = dateFromString(date);
        long mills = getDateDiff(pStartDate, endDate);

        long days = TimeUnit.MILLISECONDS
                .toDays(mills);
        long minutes = TimeUnit.MILLISECONDS
                .toMinutes(mills);
        long hours = TimeUnit.MILLISECONDS
                .toHours(mills);
        String time;
        if(days > 0){
            // "$time" is replaced first and "$unit" afterwards. Because the number contains no
            // "$", the second replace only ever hits the unit placeholder.
            time = "$time $unit".replace("$time", String.valueOf(days));
            if(days == 1)
                time = time.replace("$unit",DOld.localize("day"));
            else
                time = time.replace("$unit",DOld.localize("days"));
            return time;
        }
        if(hours > 0){
            time = "$time $unit".replace("$time", String.valueOf(hours));
            if(hours == 1)
                time = time.replace("$unit",DOld.localize("hr"));
            else
                time = time.replace("$unit",DOld.localize("hrs"));
            return time;
        }
        if(minutes > 0){
            time = "$time $unit".replace("$time", String.valueOf(minutes));
            if(minutes == 1)
                time = time.replace("$unit",DOld.localize("min"));
            else
                time = time.replace("$unit",DOld.localize("min"));
            return time;
        }
        return null;
    }

    public static int getDayOfMonth(Date pDate)  {
        Calendar Cal = Calendar.getInstance();    // creates calendar
        Cal.setTime(pDate);    			  // sets calendar time/date
        // Day of month is 1-based, from 1 to 31.
        return Cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reads the text as a UTC time and rewrites it in the default zone through stringFromDate. In
     * a UTC+3 zone, a value ending "120000" comes back ending "150000". Unparseable input returns
     * null.
     */
    public static String getUTCTime(String pDateString)  {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyyMMddHHmmss");
        dateFormatGmt.setTimeZone(new SimpleTimeZone(0, "UTC"));
        Date dateTemp = null;
        try {
            dateTemp = dateFormatGmt.parse(pDateString);
            return DateHelper.stringFromDate(dateTemp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get mid night date. Adds one day to the current date and sets its hours, minutes,
     * seconds and milliseconds to zero, giving the start of the next day.
     */
    public static Date getMidNightDate() {
        // Uses the default time zone, so the result is the next local midnight, not UTC midnight.
        Calendar cal = Calendar.getInstance();
        Date CurrentDate = new Date();
        cal.setTime(CurrentDate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // appending mid night date with 1. Because mid night should be next day mid night
        cal.add(Calendar.DATE, 1);
        Date DateResult = (Date) CurrentDate.clone();
        DateResult.setTime(cal.getTimeInMillis());
        return DateResult;
    }




    /**
     * Splits seconds into h/m/s and pads minutes and seconds to two digits. The hours part is
     * added only when it is nonzero. For example, 65 gives "01:05", 3725 gives "01:02:05" and
     * 36000 gives "10:00:00".
     */
    public static String secondsToString(int time) {
        int hours = time / 3600;
        int secondsLeft = time - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String formattedTime = "";
        if (minutes <= 9) {
            // Appending the int 0 adds the digit character '0'.
            formattedTime += 0;
        }
        formattedTime += minutes + ":";

        if (seconds <= 9) {
            formattedTime += 0;
        }
        formattedTime += seconds ;

        if (hours >0)
        {
            if (hours <= 9) {
                formattedTime ="0"+ hours + ":" +formattedTime;
            }
            else
                formattedTime = hours + ":" +formattedTime;
        }
        return formattedTime;
    }

    public static boolean isSameDay(Date d1, Date d2)
    {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        // Compares year and day of year in the default time zone, so the two instants may be up to
        // almost 24 h apart and still match.
        return ((c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR)) && (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)));
    }

    public static String getLocalizedDay(Date pDate) {
        String[] days = new String[] { "sunday", "monday", "tuesday", "wednesday",
                "thursday", "friday", "saturday" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(pDate);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 indexes the array from
        // 0.
        String dayOfWeekName = days[cal.get(Calendar.DAY_OF_WEEK) - 1];
        String day =  DOld.localize(dayOfWeekName);
        String dateString=stringDateWithFormat(pDate,"d.M");
        // "d.M" is unpadded, so a Tuesday on 5 March gives the localized Tuesday name followed by
        // " 5.3", all upper-cased.
        return (day+" "+dateString).toUpperCase();
    }

    public static String getProgramDate(Date pDate) {
        // Uses an abbreviated weekday in the default locale and a 4-digit year.
        SimpleDateFormat sm = new SimpleDateFormat("EE. dd.MM.yyyy");
        return sm.format(pDate);
    }

    public static String getProgramTime(Date pDate)  {
        // A 12-hour clock with an AM/PM marker in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        return df.format(pDate);
    }

    /**
     * The start is 00:00:00.000 of the date's local day and the end is the next midnight, meant as
     * an exclusive bound. Because the day is added with Calendar.DATE, the span is 23 or 25 h on
     * daylight-saving change days.
     */
    public static Pair<Date, Date> getDayStartEndDate(Date date)   {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);

        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        Date startDate = instance.getTime();
        instance.add(Calendar.DATE, 1);

        Date endDate = instance.getTime();
        return new Pair<>(startDate, endDate);
    }

    /**
     * Hours are not wrapped at 24, so 125 gives "02:05" and 1500 gives "25:00".
     */
    public static String formatTime(int minutes){
        int hrs = minutes / 60;

        String hrsStr = "";
        if(hrs < 10){
            hrsStr = "0" + hrs;
        }else{
            hrsStr =  hrs + "";
        }

        int mins = minutes - (hrs * 60);
        String minStr;
        if(mins < 10 ){
            minStr = "0" + mins;
        }else{
            minStr = "" + mins;
        }
        return hrsStr + ":" + minStr;
    }

    /**
     * Null gives false. Otherwise the day, month and year of now and of the program are compared
     * field by field through getFromDate, in the default time zone.
     */
    public static boolean isToday(Date program)  {
        if(program == null)
            return false;

        Date today = new Date();
        int day = DateHelper.getFromDate(today, "day");
        int month = DateHelper.getFromDate(today, "month");
        int year = DateHelper.getFromDate(today, "year");

        int programday = DateHelper.getFromDate(program, "day");
        int programmonth = DateHelper.getFromDate(program, "month");
        int programyear = DateHelper.getFromDate(program, "year");

        if(year != programyear)
            return false;

        if(month != programmonth)
            return false;
        if(day != programday)
            return false;
        return true;
    }
}
