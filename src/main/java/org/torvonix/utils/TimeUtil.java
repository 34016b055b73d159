package org.torvonix.utils;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class TimeUtil {
    public static String convLongToMSec(long timeMilliSec) {
        Date dateObject = new Date(timeMilliSec);
        // The date and time halves are formatted separately and joined with "T", giving for
        // example 0 -> "1970-01-01T00:00:00.000Z" and 1500 -> "1970-01-01T00:00:01.500Z".
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone defaultTZ = TimeZone.getTimeZone("GMT");

        // Both formats use GMT so the trailing "Z" holds whatever the host's default zone is.
        timeFormat.setTimeZone(defaultTZ);
        dateFormat.setTimeZone(defaultTZ);

        String timeStr = timeFormat.format(dateObject);
        String dateStr = dateFormat.format(dateObject);

        return dateStr + "T" + timeStr
                + "Z";

    }

    public static long convMSecToLong(String strTime) throws IPDRException {
        
        if(strTime==null || strTime.trim().length()==0){
            throw new IPDRException(16,0,"convMSecToLong");
            }
        
        // Default the milliseconds part when none is given
        if(strTime.indexOf(".")==-1){
            // The last character (the "Z") is dropped and ".000Z" appended, so
            // "2005-03-01T10:20:30Z" becomes "2005-03-01T10:20:30.000Z" and passes the four-part
            // time check in isValidDate.
            strTime=strTime.substring(0,strTime.length()-1)+".000"+"Z";
        }
        
        // isValidDate is the only check before parsing. It returns 1 for a bad shape or
        // out-of-range field, which becomes error 35.
        int flag=isValidDate(strTime);
        
        if(flag==1){
            throw new IPDRException(35,0,"convMSecToLong");
        }

        // Get the length of string
        int strLen = strTime.length();
        // Get the index of T
        int index = strTime.indexOf("T");
        // Get the default timezone
        TimeZone defaultTZ = TimeZone.getTimeZone("GMT");
        // Get raw offset for the default timezone
        int offset = defaultTZ.getRawOffset();
        // Strip time from date.
        // Format the date into date and time
        String dateStr = strTime.substring(0, index);
        // This drops the "T", the trailing "Z" and any fraction digits after the third
        // (microseconds), so the parsed text is "2005-03-01-10:20:30.000".
        String timeStr = strTime.substring(index + 1, Math.min(strLen - 1, strTime.indexOf(".") + 4));

        String finalStr = dateStr + "-" + timeStr;

        // Convert into long value
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss.SSS");
        dateFormat.setTimeZone(defaultTZ);
        ParsePosition pos = new ParsePosition(0);

        Date dateObject = dateFormat.parse(finalStr, pos);

        long totalMilliseconds = dateObject.getTime();

        // GMT has a raw offset of 0, so adding it leaves the parsed epoch milliseconds unchanged.
        return totalMilliseconds + offset;
    }

    public static String convIntToDateTime(int timeSec) {

        // The value is widened to long before multiplying by 1000. In int arithmetic 2,000,000,000
        // * 1000 would overflow.
        long timeMilliSec = new Long(timeSec).longValue() * 1000;

        Date dateObject = new Date(timeMilliSec);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        TimeZone defaultTZ = TimeZone.getTimeZone("GMT");

        timeFormat.setTimeZone(defaultTZ);
        dateFormat.setTimeZone(defaultTZ);

        String timeStr = timeFormat.format(dateObject);
        String dateStr = dateFormat.format(dateObject);

        return dateStr + "T" + timeStr
                + "Z";
    }
    
    public static int convDateTimeToInt(String strDateTime) throws IPDRException {

        if (strDateTime==null)
        {
            throw new IPDRException(16,
                    0,
                    "convDateTimeToInt");
            
        }
        
        // dateValidation expects whole seconds with no fraction, for example
        // "2005-03-01T10:20:30Z".
        int flag = dateValidation(strDateTime);
		
		if(flag==1){
		    throw new IPDRException(35,0,"convDateTimeToInt");
		}
        
        // Get the length of string
        int strLength = strDateTime.length();
        // Get the index of T
        int index = strDateTime.indexOf("T");
        // Get the default timezone
        TimeZone defaultTZ = TimeZone.getTimeZone("GMT");
        // Get raw offset for the default timezone
        int offset = defaultTZ.getRawOffset();
    
        // Strip time from date.
        // Format the date into date and time
        String dateStr = strDateTime.substring(0, index);
        String timeStr = strDateTime.substring(index + 1, strLength - 1);
    
        String finalStr = dateStr + "-" + timeStr;
    
        // Convert into long value
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss");
        dateFormat.setTimeZone(defaultTZ);
        ParsePosition pos = new ParsePosition(0);
    
        Date dateObject = dateFormat.parse(finalStr, pos);
    
        long totalMilliseconds = dateObject.getTime();
        totalMilliseconds = totalMilliseconds + offset;
        long totalsecs = totalMilliseconds / 1000;
    
        Long totalSecsL = new Long(totalsecs);
        // intValue keeps the low 32 bits, so a second count above 2147483647 wraps to a negative
        // int.
        return totalSecsL.intValue();
    
    }


    public static String convLongToUSec(long microSec) {

        // The input splits into milliseconds for Date and a 0..999 microsecond remainder. For
        // example 1,500,250 gives 1500 ms and 250 us, producing "...00:01.500250Z".
        long microSecPart = microSec % 1000;
        long milliSec = (microSec / 1000);

        Date dateObject = new Date(milliSec);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        TimeZone defaultTZ = TimeZone.getTimeZone("GMT");

        timeFormat.setTimeZone(defaultTZ);
        dateFormat.setTimeZone(defaultTZ);

        DecimalFormat numberFormat = new DecimalFormat();
        // Exactly three integer digits, so a remainder of 5 prints as "005" and the fraction
        // always has six digits.
        numberFormat.setMaximumIntegerDigits(3);
        numberFormat.setMinimumIntegerDigits(3);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);

        String timeStr = timeFormat.format(dateObject) + numberFormat.format(microSecPart);

        String dateStr = dateFormat.format(dateObject);
        return dateStr + "T" + timeStr
                + "Z";
    }

    public static long convUSecToLong(String strTime) throws IPDRException {

        if(strTime==null){
            throw new IPDRException(16,
                    0,
                    "convUSecToLong");
        }
        
        // Default the fractional part when none is given
        int dotIndex=strTime.indexOf(".");
        if(dotIndex==-1){
            // With no fraction a six-digit zero fraction is inserted. dotIndex is looked up again
            // because the string has changed.
            strTime=strTime.substring(0,strTime.length()-1)+".000000"+"Z";
            dotIndex=strTime.indexOf(".");
        }
        
       //return date string not in pre-defined format.
        int flag=isValidDate(strTime);
        
        if(flag==1){
            throw new IPDRException(35,0,"convUSecToLong");
        }
        
        // Get the length of string
        int strLen = strTime.length();
        // Get the index of T
        int index = strTime.indexOf("T");
        // Get the miliseconds part
        String strUSec="0";
        String strMSec = strTime.substring(dotIndex + 1,
                strTime.indexOf("Z"));
        int mSecLength=strMSec.length();
        // Digits after the first three are microseconds. For "...30.123456Z", strMSec is "123" and
        // strUSec is "456".
        if(mSecLength>3)
        {
            strUSec = strMSec.substring(3);
            strMSec = strMSec.substring(0,3);
        }
        int uSecLength=mSecLength-strMSec.length();
        // Get the default timezone
        TimeZone defaultTZ = TimeZone.getTimeZone("GMT");
        // Get raw offset for the default timezone
        int offset = defaultTZ.getRawOffset();
        // Strip time from date.
        // Get the string representing date/time/mSec
        // Format the date into date and time
        String dateStr = strTime.substring(0, index);
        // The extra microsecond digits and the "Z" are cut off so the pattern sees exactly ".SSS",
        // here "10:20:30.123".
        String timeStr = strTime.substring(index + 1,
                strLen - uSecLength - 1);

        String finalStr = dateStr + "-" + timeStr;

        // Convert into long value
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss.SSS");
        dateFormat.setTimeZone(defaultTZ);
        ParsePosition pos = new ParsePosition(0);

        Date dateObject = dateFormat.parse(finalStr, pos);
        long mSec = dateObject.getTime() + offset;

        // Milliseconds are scaled to microseconds and the split-off digits are added: (ms * 1000)
        // + 456.
        return mSec*1000+(new Integer(strUSec)).intValue();

    }
    
    /**
     * Validates a DateTime string and returns 1 if it is invalid.
     * @param date - The DateTime string to be validated
     * @return 1 - If the DateTime string is invalid.
     * 		   0 - If the DateTime string is valid.
     */
    protected static int isValidDate(String date) throws IPDRException{
        
        // Get the length of string
        int strLen = date.length();
        // Get the index of T
        int index = date.indexOf("T");
        // Without the "T" there is no date and time to split.
        if (index == -1) {
            return 1;
        }
        
        // Format the date into date and time
        String dateStr = date.substring(0, index);
        // The last character is assumed to be the "Z" and is excluded. The time part must still
        // hold the fraction, split on ":" and ".".
        String timeStr = date.substring(index + 1, strLen - 1);
        
        //Extract the Year,Month,Day from the Date String
        StringTokenizer dateTZ=new StringTokenizer(dateStr,"-");
        
        StringTokenizer timeTZ=new StringTokenizer(timeStr,":.");
        
        // The date must split on "-" into exactly three tokens and the time into four. Because of
        // these counts, each loop below runs exactly once.
        if(!(dateTZ.countTokens()==3)){
        	return 1;
        }
        
        if(!(timeTZ.countTokens()==4)){
            return 1;
        }
        
        try {
            //Validate the Date
            while(dateTZ.hasMoreTokens()){
            	String strYearToken=dateTZ.nextToken();
            	String strMonthToken=dateTZ.nextToken();
            	String strDayToken=dateTZ.nextToken();
        	
        	
            	// Non-numeric tokens make parseInt throw NumberFormatException, caught below as 1.
            	int yearToken=Integer.parseInt(strYearToken);
            	int monthToken=Integer.parseInt(strMonthToken);
            	int dayToken=Integer.parseInt(strDayToken);
        	
            	//Validating Year
            	if(!(yearToken>=1970)){
            		return 1;
            	}
        	
            	//Validating Month
            	if(monthToken<1 || monthToken>12){
            		return 1;
            	}
        	
            	//Validating Day
            	if(!(dayToken>=1 && dayToken<=getDaysOfMonth(monthToken,yearToken))){
            		return 1;
            	}
            }
        
            //Validate the time
            while(timeTZ.hasMoreTokens()){
            	String strHour=timeTZ.nextToken();
            	String strMin=timeTZ.nextToken();
            	String strSec=timeTZ.nextToken();
            	String strMSec=timeTZ.nextToken();
            	String strUSec="0";
            	// A fraction longer than three digits is split into milliseconds and microseconds, as
            	// in convUSecToLong.
            	if(strMSec.length()>3)
    	        {
    	             strUSec = strMSec.substring(3);
    	             strMSec = strMSec.substring(0,3);
    	        }
        	
            	int hour=Integer.parseInt(strHour);
            	int min=Integer.parseInt(strMin);
            	int sec=Integer.parseInt(strSec);
            	int milliSec=Integer.parseInt(strMSec);
            	int microSec=Integer.parseInt(strUSec);
        	
            	if(hour>=0 && hour<=23){
            	}else{
            		return 1;
            	}
        	
            	if(min>=0 && min<=60){
            	}else{
            		return 1;
            	}
            	if(sec>=0 && sec<=60){
            	}else{
            		return 1;
            	}
            	if(milliSec>=0 && milliSec<=1000){
            	}else{
            		return 1;
            	}
            	if(microSec>=0 && microSec<=1000){
            	}else{
            		return 1;
            	}
            }
        } catch(NumberFormatException e) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Validates a date string
     * @param date
     * @return 1 if the string is invalid, 0 otherwise
     * @throws IPDRException
     */
    protected static int dateValidation(String date) throws IPDRException{
        
        // Get the length of string
        int strLen = date.length();
        // Get the index of T
        int index = date.indexOf("T");
        // Without the "T" there is no date and time to split.
        if (index == -1) {
            return 1;
        }
        
        // Format the date into date and time
        String dateStr = date.substring(0, index);
        String timeStr = date.substring(index + 1, strLen - 1);
        
        //Extract the Year,Month,Day from the Date String
        StringTokenizer dateTZ=new StringTokenizer(dateStr,"-");
        
        // This is the same check as isValidDate for the whole-second form. The time is split on
        // ":" only, so a fraction such as "30.5" fails parseInt and returns 1.
        StringTokenizer timeTZ=new StringTokenizer(timeStr,":");
        
        if(!(dateTZ.countTokens()==3)){
        	return 1;
        }
        
        if(!(timeTZ.countTokens()==3)){
            return 1;
        }
        
        try {
            //Validate the Date
            while(dateTZ.hasMoreTokens()){
            	String strYearToken=dateTZ.nextToken();
            	String strMonthToken=dateTZ.nextToken();
            	String strDayToken=dateTZ.nextToken();
        	
        	
            	int yearToken=Integer.parseInt(strYearToken);
            	int monthToken=Integer.parseInt(strMonthToken);
            	int dayToken=Integer.parseInt(strDayToken);
        	
            	//Validating Year
            	if(!(yearToken>=1970)){
            		return 1;
            	}
        	
            	//Validating Month
            	if(monthToken<1 || monthToken>12){
            		return 1;
            	}
        	
            	//Validating Day
            	if(!(dayToken>=1 && dayToken<=getDaysOfMonth(monthToken,yearToken))){
            		return 1;
            	}
            }
        
            //Validate the time
            while(timeTZ.hasMoreTokens()){
            	String strHour=timeTZ.nextToken();
            	String strMin=timeTZ.nextToken();
            	String strSec=timeTZ.nextToken();
            	int hour=Integer.parseInt(strHour);
            	int min=Integer.parseInt(strMin);
            	int sec=Integer.parseInt(strSec);
            	if(hour>=0 && hour<=23){
            	}else{
            		return 1;
            	}
        	
            	if(min>=0 && min<=60){
            	}else{
            		return 1;
            	}
            	if(sec>=0 && sec<=60){
            	}else{
            		return 1;
            	}
            }
        } catch(NumberFormatException e) {
            return 1;
        }
        
        
        return 0;        
    }    
    /*
    * Get the number of days in month.
    */
    protected static int getDaysOfMonth(int month, int year){

	// Months outside 1..12 fall through to the default of 30.
	int numDays=30;

	switch(month){
	
	case 2 :
		numDays=daysInFeb(year);
		break;
	case 1 :
	case 3 :
	case 5 :
	case 7 :
	case 8 :
	case 10:
	case 12:
		numDays=31;
		break;
	default:
		numDays=30;
	}

	return numDays;
    }

    /*
     * Get the number of days in February.
     */
    protected static int daysInFeb(int year){
        // Gregorian leap rule: 2004 and 2000 get 29, while 1900 gets 28.
        return (((year % 4 == 0) && ((!(year % 100 == 0))
                                    || (year % 400 == 0)))
                                    ? 29 : 28 );
    }
}
