/*
 * Converts between epoch seconds and date strings, builds elapsed-time text, and assembles a short
 * from raw bytes. The seconds-based helpers all funnel into gmtTimeToDateStringWithFormat, which
 * formats in the default time zone and locale, while dateStringToGmt parses the minute-precision
 * "yyyy-MM-dd HH:mm" form back to seconds. A new SimpleDateFormat is built on every call, so no
 * formatter is shared between threads.
 */
package galsavo.com.rimetalk.sdk.common;

import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Converter {



	public static String  gmtTimeToDateString(int gmtTime){
        return gmtTimeToDateStringWithFormat(gmtTime, "yyyyMMddHHmmss");
    }

    public static String  gmtTimeToDateStringInFormat(int gmtTime) {
        return gmtTimeToDateStringWithFormat(gmtTime,"yyyy-MM-dd HH:mm");
    }

    public static String  gmtTimeToDateStringWithFormat(long gmtTime, String format){
        SimpleDateFormat dateformat = new SimpleDateFormat(format, Locale.getDefault());

        // Input is in seconds; the long parameter makes the × 1000 product long, so an int such as
        // 1700000000 from the callers above widens first and does not overflow.
        Date date = new Date(gmtTime * 1000);
        String dateText = dateformat.format(date);

        return dateText;
    }

    public static String  nowTimeToDateStringWithFormat(String format){
        long gmtTime = System.currentTimeMillis()  / 1000;

        return gmtTimeToDateStringWithFormat(gmtTime,format);
    }

	public static String nowTimeToDateStringWithFormatTo() {
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");
		long now = System.currentTimeMillis();
		Date date = new Date(now);

		return dayTime.format(date);

	}

	public static long monthAgoTimeToDateStringWithFormatTo() {

		Calendar now = Calendar.getInstance();
		now.add(Calendar.MONTH, -1);
		Date date = now.getTime();

		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String value = dayTime.format(date);
		// Formatting to minutes and parsing back drops the seconds, giving the epoch seconds of
		// the start of that minute one month ago.
		return dateStringToGmt(value);

	}

	public static String monthAgoTimeToDate() {

		Calendar now = Calendar.getInstance();
		now.add(Calendar.MONTH, -1);
		Date date = now.getTime();

		SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");
		String value = dayTime.format(date);
		return value;

	}

	public static String dateToString(Date date) {
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");
		String value = dayTime.format(date);
		return value;
	}
	

    public static long gmtTimeDiff(long sTime, long eTime) {

        return eTime - sTime;
    }

    public static String gmtTimeDiffToString(long sTime, long eTime) {

        long diff = gmtTimeDiff(sTime, eTime);


        // For 3725 seconds this yields 1 hour, leaving 125, then 2 minutes and 5 seconds, printed
        // as "01:02:05"; 125 alone prints "02:05" with no hour field.
        long diffHour = diff / 3600;
        if (diffHour>0) diff = diff - (diffHour * 3600);
        long diffMin = diff / 60;
        if (diffMin>0)  diff = diff - (diffMin * 60);
        long diffSec = diff;


        String diffHourString = "";
        if (diffHour>0) diffHourString = String.format("%02d:", diffHour);

        String diffMinString = String.format("%02d:%02d", diffMin, diffSec);


        return diffHourString + diffMinString;

    }


    public static long dateStringToGmt(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        long unixTime = 0;
        try {
            unixTime = format.parse(dateStr).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return unixTime;
    }


    public static long dateStringToGmtSS(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        long unixTime = 0;
        try {
            unixTime = format.parse(dateStr).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return unixTime;
    }


	public static short BytesToShort(byte[] Value, ByteOrder Order) {
		short newValue = 0;
		// Only the first two bytes after reordering are read, so the array needs at least two;
		// little-endian {0x34, 0x12} becomes {0x12, 0x34} and gives 0x1234.
		Value = ChangeByteOrder(Value, Order);
		newValue |= Value[0] << 8 & 0xFF00;
		newValue |= Value[1] & 0xFF;
		return newValue;
	}



	// Returns the bytes in big-endian order, reversing them for little-endian input.
	private static byte[] ChangeByteOrder(byte[] value, ByteOrder Order) {
		int idx = value.length;
		byte[] Temp = new byte[idx];

		if(Order == ByteOrder.BIG_ENDIAN) {
			// Big-endian input is returned as the same array, not a copy.
			Temp = value;
		}
		else if(Order == ByteOrder.LITTLE_ENDIAN) {
			for(int i=0; i<idx; i++) {
				Temp[i] = value[idx-(i+1)];
			}
		}

		return Temp;
	}
}
