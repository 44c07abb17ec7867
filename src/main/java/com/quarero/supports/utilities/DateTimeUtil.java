package com.quarero.supports.utilities;

import com.quarero.datastructures.userinfo.User;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeComparator;

/**
 * This Class is used for date time related/format/wrapper function
 * <p>
 */
public class DateTimeUtil {

    public static final String DEFAULT_SERVER_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * this function strip time zone
     *
     * @param dateTime datetime with time zone.
     *                 Expected format: MM/dd/yyyy hh:mm aa zzz.
     *                 Note, time zone might be the last 3 digit or more, for example: EST, PDT, UTC, UTC-08:00
     * @return date without time zone, null if dateTime is null
     */
    public static String stripTimeZone(String dateTime) {
        // A null input is the only case that returns null; every other input returns a string.
        if (dateTime == null)
            return null;
        if (dateTime != null) {
            // Cuts at the last space, so the last token is always dropped, whether it is a zone or
            // not. A string with no space comes back unchanged.
            int index = dateTime.lastIndexOf(" ");
            if (index != -1) {
                dateTime = dateTime.substring(0, index);
            }
        }
        return dateTime;
    }

    /**
     * this function get time zone of datetime
     *
     * @param dateTime datetime with time zone.
     *                 Expected format: MM/dd/yyyy hh:mm aa zzz.
     *                 Note, time zone might be the last 3 digit or more, for example: EST, PDT, UTC, UTC-08:00
     * @return time zone of the date, default is EST, null if dateTime is null
     * <p>
     */
    public static String getTimeZone(String dateTime) {
        if (dateTime == null)
            return null;
        String zone = "EST";
        if (dateTime != null) {
            int index = dateTime.lastIndexOf(" ");
            if (index != -1) {
                // The zone is whatever follows the last space, and a trailing space gives an empty
                // zone. EST is kept only when the input has no space at all.
                zone = dateTime.substring(index + 1, dateTime.length());
            }
        }
        return zone;
    }

    /**
     * this function compare two date time for PICKLES(Australia) with time zone
     *
     * @param stringL datetime+tz in string
     * @param stringR datetime+tz in string
     * @return Negative number if stringL before stringR,
     * positive number if stringL after stringR,
     * or zero if they are equal.
     * @throws ParseException if string format is not
     *                        "dd/MM/yyyy hh:mm aa" or if no time zone found
     *                        <p>
     *                        date time format: dd/MM/yyyy hh:mm aa zzz
     *                        time zone format: zzz
     */
    public static int compareDateWithTimeZonePickles(String stringL, String stringR) throws ParseException {
        return compareDateWithTimeZone(stringL, stringR, "dd/MM/yyyy hh:mm aa");
    }

    /**
     * this function compare two date time for Adesa(US) with time zone
     *
     * @param stringL date time string
     * @param stringR date time string
     * @return Negative number if stringL before stringR,
     * positive number if stringL after stringR,
     * or zero if they are equal.
     * @throws ParseException if string format is not
     *                        "MM/dd/yyyy hh:mm aa" or if no time zone found
     *                        <p>
     *                        date time format: MM/dd/yyyy hh:mm aa zzz
     *                        time zone format: zzz
     */
    public static int compareDateWithTimeZoneAdesa(String stringL, String stringR) throws ParseException {
        return compareDateWithTimeZone(stringL, stringR, "MM/dd/yyyy hh:mm aa");
    }

    /**
     * this function compare two date time with time zone and format
     *
     * @param stringL date time string
     * @param stringR date time string
     * @return Negative number if stringL before stringR,
     * positive number if stringL after stringR,
     * or zero if they are equal.
     * @throws ParseException if string format is not matched as dataFormat or if no time zone found inside string
     *                        <p>
     *                        date time format: dataFormat zzz
     *                        time zone format: zzz
     */
    public static int compareDateWithTimeZone(String stringL, String stringR, String dataFormat) throws ParseException {
        int dateCompare = 0;
        //parse data
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        format.setTimeZone(TimeZone.getTimeZone(getTimeZone(stringL)));
        // parse(String) reads from the start and does not need the whole string to match. A string
        // that fails to parse throws ParseException to the caller.
        Date dateL = format.parse(stripTimeZone(stringL));
        format.setTimeZone(TimeZone.getTimeZone(getTimeZone(stringR)));
        Date dateR = format.parse(stripTimeZone(stringR));
        //compare date
        dateCompare = dateL.compareTo(dateR);
        // The comparison uses the full instant, so the time of day counts.
        return dateCompare;
    }

    /**
     * this function compare two date time with format but without timezone
     *
     * @param stringL
     * @param stringR
     * @param dataFormat
     * @return Negative number if stringL before stringR,
     * positive number if stringL after stringR,
     * or zero if they are equal.
     */
    public static int compareDateWithoutTimeZone(String stringL, String stringR, String dataFormat) {
        // Stays 0 if either string fails to parse, so bad input compares as equal instead of
        // throwing.
        int dateCompare = 0;
        try {
            //parse data
            SimpleDateFormat format = new SimpleDateFormat(dataFormat);
            Date dateL = format.parse(stringL);
            Date dateR = format.parse(stringR);
            //compare date
            dateCompare = DateTimeComparator.getDateOnlyInstance().compare(dateL, dateR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateCompare;
    }

    /**
     * this function parse a date time string form pickles company
     *
     * @param timeInput date time string, expected format "dd/MM/yyyy hh:mm aa" with pickles time zone
     * @return auction date time contain day of the week, month, day of the month, hour, minute, and second
     * @throws ParseException if timeInput format is not "dd/MM/yyyy hh:mm aa"
     */
    public static Date parseDateWithTimeZonePickles(String timeInput) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
        // The zone token from the input becomes the parser's zone. TimeZone.getTimeZone returns
        // GMT for an ID it does not recognise, so an unknown token parses as GMT instead of
        // failing.
        inputDateFormat.setTimeZone(TimeZone.getTimeZone(getTimeZone(timeInput).replaceFirst("^UTC(?=[+-])", "GMT")));
        return inputDateFormat.parse(stripTimeZone(timeInput)); // AuctionTimes have time zones in them
    }

    /**
     * this function parse only date string form pickles company
     *
     * @param timeInput date time string, expected format "dd/MM/yyyy" with pickles time zone
     * @return date contain day of the week, month, day of the month, hour, minute, and second
     * @throws ParseException if timeInput format is not "dd/MM/yyyy"
     */
    public static Date parseDateWithTimeZonePicklesDate(String timeInput) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // A date-only input with no space is left as is by stripTimeZone, and getTimeZone falls
        // back to EST for it.
        inputDateFormat.setTimeZone(TimeZone.getTimeZone(getTimeZone(timeInput).replaceFirst("^UTC(?=[+-])", "GMT")));
        return inputDateFormat.parse(stripTimeZone(timeInput)); // AuctionTimes have time zones in them
    }

    /**
     * this function parse a date time string form Adesa company
     *
     * @param timeInput date time string, expected format "MM/dd/yyyy hh:mm aa' with Adesa time zone
     * @return auction date time contain day of the week, month, day of the month, hour, minute, and second
     * @throws ParseException if timeInput format is not "MM/dd/yyyy hh:mm aa"
     */
    public static Date parseDateWithTimeZoneAdesa(String timeInput) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
        inputDateFormat.setTimeZone(TimeZone.getTimeZone(getTimeZone(timeInput).replaceFirst("^UTC(?=[+-])", "GMT")));
        return inputDateFormat.parse(stripTimeZone(timeInput)); // AuctionTimes have time zones in them
    }


    /**
     * this function parse a date string form Adesa company
     *
     * @param timeInput date string, expected format "MM/dd/yyyy' with Adesa time zone
     * @return auction date contain day of the week, month, day of the month, hour, minute, and second
     * @throws ParseException if timeInput format is not "MM/dd/yyyy"
     */
    public static Date parseDateWithTimeZoneAdesaDate(String timeInput) throws ParseException {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        inputDateFormat.setTimeZone(TimeZone.getTimeZone(getTimeZone(timeInput).replaceFirst("^UTC(?=[+-])", "GMT")));
        return inputDateFormat.parse(stripTimeZone(timeInput)); // AuctionTimes have time zones in them
    }

    /**
     * this function get a date time string and turn it into a string which is ready to print in dd/MM/yyyy hh:mm aa format
     *
     * @param timeInput input date time in any time zone in expected format is "MM/dd/yyyy hh:mm aa zzz" or "MM/dd/yyyy hh:mm aa"
     * @return string match a format that will be print out of the screen
     * @throws ParseException if input time is not same format as "MM/dd/yyyy hh:mm aa"
     */
    public static String parseDateTimeToPrintStringPickles(String timeInput) throws ParseException {
        // yyy reads and prints the full year, just like yyyy; only a count of two shortens the
        // year.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM/dd/yyy hh:mm aa");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyy hh:mm aa");
        if (timeInput == null) {
            throw new ParseException("Unparseable date: null", 0);
        }
        ParsePosition position = new ParsePosition(0);
        if (inputDateFormat.parse(timeInput, position) != null && position.getIndex() == timeInput.length()) {
            Date dateTime = inputDateFormat.parse(timeInput);
            return outputDateFormat.format(dateTime);
        } else {
            inputDateFormat.setTimeZone(TimeZone.getTimeZone(getTimeZone(timeInput)));
            Date dateTime = inputDateFormat.parse(stripTimeZone(timeInput)); // AuctionTimes have time zones in them
            return outputDateFormat.format(dateTime) + " " + getTimeZone(timeInput);
        }
    }

    /**
     * this function get a date record string and turn it into a string which is ready to print in dd/MM/yyyy format
     *
     * @param dateInput input date in any time zone in expected format is "MM/dd/yyyy"
     * @return string match a format that will be print out of the screen
     * @throws ParseException if input date is not same format as "MM/dd/yyyy"
     */
    public static String parseDateToPrintStringPickles(String dateInput) throws ParseException {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM/dd/yyy");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyy");
        Date dateTime = inputDateFormat.parse(dateInput);
        return outputDateFormat.format(dateTime);

    }

    /**
     * this Function is parse Year and Month string so it look shorter and can easily ready by user
     *
     * @param stringInput year and month in a string
     * @return return parsed year and month string, it will return shorter version of the string
     */
    public static String parseYearMonthString(String stringInput) {
        String returnString = stringInput;
        // The org id is compared as a string. Every other org gets the input back unchanged.
        if (User.getUser().getOrgId().equals("10075")) {
            // if the string is No CP
            if (stringInput.equals("NO CP")) {
                return "C/P";
            } else {
                //check if the string is in the format like this: 2019-01, if not return original string
                boolean isValid = stringInput.matches("\\d{4}-\\d{2}");
                if (!isValid) {
                    return returnString;
                }
                // The regex allows exactly one dash and a four-digit year, so the split always
                // gives two parts. For example, 1234-05 becomes 05/34.
                String[] tmpString = stringInput.split("-");
                String monthString = tmpString[1];
                String yearString = tmpString[0];
                // Keeps the last two year digits; Math.max only matters for a year shorter than
                // two characters.
                yearString = yearString.substring(Math.max(yearString.length() - 2, 0));
                returnString = monthString + "/" + yearString;
            }
        }
        return returnString;
    }

    /**
     * this function determine if input date is same as today date or not
     *
     * @param stringInput in format "MM/dd/yyyy HH:mm aa zzz"
     * @return true is the date is match, false otherwise.
     */
    public static boolean isDateToday(String stringInput) {
        boolean todayFlag = false;
        //get today date
        Date today = new Date();

        //parse input date
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date inputDate;
        try {
            // Parsing stops after the MM/dd/yyyy part and ignores the rest, so the time of day
            // never counts.
            inputDate = inputDateFormat.parse(DateTimeUtil.stripTimeZone(stringInput));
        } catch (ParseException e) {
            // An input that cannot be parsed counts as not today.
            return todayFlag;
        }

        //match date
        if (inputDateFormat.format(today).equals(inputDateFormat.format(inputDate))) {
            todayFlag = true;
        } else {
            todayFlag = false;
        }

        return todayFlag;
    }

    /**
     * Returns the current time in milliseconds as a string. This can be formatted later as needed.
     *
     * @return current time in milliseconds.
     */
    public static final String getLocalTime() {
        // Milliseconds since the epoch, which do not depend on the device zone.
        return String.valueOf(System.currentTimeMillis());
    }

}
