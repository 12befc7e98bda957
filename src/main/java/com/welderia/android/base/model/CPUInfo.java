/*
 * Holds four CPU usage figures as strings (user, system, IOW and IRQ), set through the constructor
 * or the public fields.
 */
package com.welderia.android.base.model;

public class CPUInfo {

	public String User;//用户占比
	public String System;//系统占比
	public String IOW;
	public String IRQ;
	
	
	
	public CPUInfo() {
	}
	
	public CPUInfo(String user, String system, String iOW, String iRQ) {
		this.User = user;
		this.System = system;
		this.IOW = iOW;
		this.IRQ = iRQ;
	}
	
	
}
