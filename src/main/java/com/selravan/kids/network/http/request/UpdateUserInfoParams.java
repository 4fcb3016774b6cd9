/*
 * Builds the "updateuserinfo" request, version "1.0", carrying profile fields and an optional
 * image path. getFile turns that path into a File, or returns null when no path was given.
 */
package com.selravan.kids.network.http.request;

import java.io.File;

public class UpdateUserInfoParams extends BasicParams {
	private static final String VERSION = "1.0";
	private static final String CMD = "updateuserinfo";
	public String userid;
	public String userkey;
	public String name;
	public String description;
	public String address;
	public String area;
	public int sex;
	public int age;
	public String filename;
	public String fileextraname;
	public String syschannel = "一米阳光-Kidsafe+-海外环境";

	public UpdateUserInfoParams(String userid, String userkey, String name,
			String address, String area, String description, int sex, int age,
			String filename) {
		super();
		this.userid = userid;
		this.userkey = userkey;
		this.name = name;
		this.address = address;
		this.area = area;
		this.description = description;
		this.sex = sex;
		this.age = age;
		this.filename = filename;
		// The extension is set to "png" only when a file path is present, so a request without an
		// image leaves fileextraname null.
		if (filename != null) {
			this.fileextraname = "png";
		}
	}

	@Override
	public String getCmd() {
		return CMD;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public File getFile() {
		if (this.filename != null) {
			return new File(filename);
		} else {
			return null;
		}
	}
}
