package com.selravan.kids.network.socket.request;

/**
 * Request for "updateuserterminalinfo". Saves the whole profile of one watch (the
 * QueryUserTerminalInfoResult.Data fields), named by userterminalid. areacode is a calling code
 * such as "86".
 */
public class UpdateUserTerminalInfoParams extends BasicParams {
	private String userkey;
	private String userterminalid;
	private String birthday;
	private String grade;
	private String mobile;
	private String name;
	private String relation;
	private int height;
	private int weight;
	private int gender;
	private int pettype;
	private String areacode;
	private String channel = "一米阳光";

	public UpdateUserTerminalInfoParams(String userkey, String userterminalid, String birthday,
			String grade, String mobile, String name, String relation, int height, int weight,
			int gender, int pettype, String areacode) {
		super("updateuserterminalinfo");
		this.userkey = userkey;
		this.userterminalid = userterminalid;
		this.birthday = birthday;
		this.grade = grade;
		this.mobile = mobile;
		this.name = name;
		this.relation = relation;
		this.height = height;
		this.weight = weight;
		this.gender = gender;
		this.pettype = pettype;
		this.areacode = areacode;
	}

}
