/*
 * Carries the string fields of one product tag as public fields that are also exposed through
 * getters and setters. It is Serializable with serialVersionUID fixed at 1, so changing the field
 * set can break reading objects serialized earlier. CompareToMD5 joins selected fields of a given
 * tag and hashes them with the private MD5 helper into a 32-character uppercase hex string.
 */
package com.milerio.classes;

import java.io.Serializable;
import java.security.MessageDigest;

public class TagInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String uid;
	public  String antiCountId;
	public String proLineId;
	public String scheduleNum;
	public String sku;
	public String proCode;
	public String color;
	 public String styleNum;
	 public String proName;
	 public String productDate;
	 public TagInfo(){};
	public TagInfo(String uid, String antiCountId, String proLineId,
			String scheduleNum, String sku, String proCode, String color,
			String styleNum, String proName, String productDate) {
		this.uid = uid;
		this.antiCountId = antiCountId;
		this.proLineId = proLineId;
		this.scheduleNum = scheduleNum;
		this.sku = sku;
		this.proCode = proCode;
		this.color = color;
		this.styleNum = styleNum;
		this.proName = proName;
		this.productDate = productDate;
	}
	
	public String getProductDate() {
		return productDate;
	}
	public void setProductDate(String productDate) {
		this.productDate = productDate;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAntiCountId() {
		return antiCountId;
	}
	public void setAntiCountId(String antiCountId) {
		this.antiCountId = antiCountId;
	}
	public String getProLineId() {
		return proLineId;
	}
	public void setProLineId(String proLineId) {
		this.proLineId = proLineId;
	}
	public String getScheduleNum() {
		return scheduleNum;
	}
	public void setScheduleNum(String scheduleNum) {
		this.scheduleNum = scheduleNum;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public String getProCode() {
		return proCode;
	}
	public void setProCode(String proCode) {
		this.proCode = proCode;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getStyleNum() {
		return styleNum;
	}
	public void setStyleNum(String styleNum) {
		this.styleNum = styleNum;
	}

	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	/**
	 * Hashes the argument's uid, proLineId, scheduleNum, sku, proCode, color and styleNum in that
	 * order, leaving out antiCountId, proName and productDate; a null field is appended as the
	 * text null. It reads tag, not this, and tag.antiCountId must be non-null or equals throws
	 * NullPointerException.
	 */
	public String CompareToMD5(TagInfo tag) {
		String strProInfo = "";
		String strmd5 = MD5(
				strProInfo+tag.uid+tag.proLineId + tag.scheduleNum + tag.sku + tag.proCode
						+tag.color + tag.styleNum); 
		if (tag.antiCountId.equals(strmd5)) {
		}
		return strmd5;

	}
	
	private static final String MD5(String s) {  
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};       
        try {  
            byte[] btInput = s.getBytes();  
            // 获得MD5摘要算法的 MessageDigest 对象  
            MessageDigest mdInst = MessageDigest.getInstance("MD5");  
            // 使用指定的字节更新摘要  
            mdInst.update(btInput);  
            // 获得密文  
            byte[] md = mdInst.digest();  
            // 把密文转换成十六进制的字符串形式  
            int j = md.length;  
            char str[] = new char[j * 2];  
            int k = 0;  
            for (int i = 0; i < j; i++) {  
                byte byte0 = md[i];  
                // >>> binds tighter than &, and the byte is sign-extended to int first, so the 0xf
                // mask keeps only the high nibble: byte 0xA5 becomes 0xFFFFFFA5, shifts to
                // 0x0FFFFFFA and masks to 10, giving 'A', then the low nibble 5 gives '5'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
                str[k++] = hexDigits[byte0 & 0xf];    
            }  
            return new String(str);  
        } catch (Exception e) {  
            e.printStackTrace();  
            // Any failure, such as the MD5 algorithm being unavailable, prints the stack trace and
            // returns null.
            return null;  
        }  
    } 
}
