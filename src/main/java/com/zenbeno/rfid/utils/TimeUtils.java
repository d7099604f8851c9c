/*
 * Computes the millisecond difference between two moments, given either as Date objects or as
 * "yyyy-MM-dd HH:mm:ss" strings, with -1 returned when the inputs cannot be used.
 */
package com.zenbeno.rfid.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 业务Utils工具类
 * 
 */
public class TimeUtils {

    /**日期差值 毫秒*/
    public static long Countdiff(Date newDate, Date oldDate) {

        long dateMiles = -1; 
        try{
        	// A null argument throws inside the try, and the catch keeps dateMiles at -1.
        	dateMiles = newDate.getTime()-oldDate.getTime();
        }catch(Exception e){}
        
        return dateMiles;
    }
    
  //日期差值 毫秒
    public static long Countdiff(String newDate, String oldDate) {
    	// A new SimpleDateFormat on each call avoids sharing that class's mutable state between
    	// threads; unparseable text leaves -1.
    	DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long dateMiles = -1; 
        try{
        	Date d1=df.parse(newDate);
        	Date d2=df.parse(oldDate);
        	dateMiles = d1.getTime()-d2.getTime();
        	
        	//这样得到的差值是毫秒级别
        	long days = dateMiles/(1000*60*60*24);
        	// Example: 90,061,000 ms gives 1 day, then 3,661,000 ms left gives 1 hour, then 61,000
        	// ms gives 1 minute; the breakdown is only printed, and the raw milliseconds are
        	// returned.
        	long hours = (dateMiles-(1000*60*60*24)*days)/(1000*60*60);
        	long minutes = (dateMiles-(1000*60*60*24)*days-(1000*60*60)*hours)/(1000*60);
        	System.out.println(days+"天"+hours+"小时"+minutes+"分");
        }catch(Exception e){}
        
        return dateMiles;
    }

}
