/*
 * Holds a message's id, title, outline, publish date and URL; not Serializable.
 */
package com.valvarel.haierwireless.beans;

public class MessageBean {
	public String Id;
	public String Outline;
	public String Pubdate;
	public String Title;
	public String Url;
}
