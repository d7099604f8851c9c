/*
 * Holds one menu entry's icon value, title and mark integer; the no-argument constructor leaves
 * icon and mark at 0 and the title null until the setters run.
 */
package com.milerio.classes;

public class MenuItemInfo {
	private int icon;
	private String str_title;
	private int mark;
	public MenuItemInfo(){}
	public MenuItemInfo(int icon,String str_title,int mark){
		this.icon=icon;
		this.str_title=str_title;
		this.mark=mark;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getStr_title() {
		return str_title;
	}
	public void setStr_title(String str_title) {
		this.str_title = str_title;
	}
	
	public int getMark() {
		return mark;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
}
