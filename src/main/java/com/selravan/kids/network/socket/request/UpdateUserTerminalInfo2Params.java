/*
 * Holds an "updateuserterminalinfo2" socket request for one terminal. The short constructor sets
 * only key, terminal, username and relation, while the long one also sets phone and areacode.
 */
package com.selravan.kids.network.socket.request;

public class UpdateUserTerminalInfo2Params extends BasicParams{
	private String userkey;
	private String terminalid;
	
	/**
	 * username and relation are public, so they can be changed after construction.
	 */
	public String username;
	public String relation;
	private String channel = "一米阳光";
	private String	phone;
	// 国家代码 例 ：86
	private String areacode;
	
	public UpdateUserTerminalInfo2Params(String userkey, String terminalid,
			String username, String relation
			) {
		// phone and areacode stay null with this constructor.
		super("updateuserterminalinfo2");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.username = username;
		this.relation = relation;
	}

	public UpdateUserTerminalInfo2Params(String userkey, String terminalid,
			String username, String relation , String phone, String areacode
			) {
		super("updateuserterminalinfo2");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.username = username;
		this.relation = relation;
		this.phone= phone;
		this.areacode = areacode;
	}
	
}
