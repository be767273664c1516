/*
 * Holds an app name, an icon number and a page number, with boxed getters and setters for name and
 * icon only.
 */
package com.jaldarix.tools;

public class oAppsSend {
	
	public String apps_name;
	public int icon;
	public int page;

	
	public oAppsSend(){}

    public void setIcon(Integer icon) {
        this.icon = icon;
    }
    public Integer getIcon(){
        return this.icon;
    }

    public void setAppsName(String apps_name) {
        this.apps_name = apps_name;
    }
    public String getAppsName(){
        return this.apps_name;
    }

}
