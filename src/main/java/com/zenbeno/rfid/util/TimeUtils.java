/*
 * Computes the millisecond difference between two moments, given either as Date objects or as text
 * in the pattern yyyy-MM-dd HH:mm:ss. Both overloads subtract the second argument from the first
 * and return -1 when an exception is thrown.
 */
package com.zenbeno.rfid.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {


	//以日期/毫秒差做两个时间的差时
		//第一个参数减去第二个参数
		public static long Countdiff(Date newDate,Date oldDate){
			// Stays -1 if either Date is null, because the exception is caught and ignored.
			long diff = -1;
			try {
				diff = newDate.getTime() - oldDate.getTime();
			} catch (Exception e) {
			}
			return diff;
		}
		
		//以字符串形式的日期差做两个时间的差时
		//第一个参数减去第二个参数
		public static long Countdiff(String newDate,String oldDate){
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			long diff = -1;
			try {
				Date d1 = df.parse(newDate);
				Date d2 = df.parse(oldDate);
				diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
				// The day, hour and minute breakdown is only printed. For 90,061,000 ms it prints
				// 1 day, 1 hour and 1 minute, and the method still returns the raw milliseconds.
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

				long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60))
						/ (1000 * 60);
				System.out.println("" + days + "天" + hours + "小时" + minutes + "分");
			} catch (Exception e) {
			}
			return diff;
		}
}
