/*
 * Holds a "querystepcount" socket request for one terminal and returns QueryStepCountResult as its
 * reply type. Unlike its siblings, it has no channel field.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryStepCountResult;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QueryStepCountParams extends BasicParams {

	private String userkey;
	private String terminalid;
	private String sysdatetime;

	public QueryStepCountParams(String userkey, String terminalid) {
		super("querystepcount");
		this.userkey = userkey;
		this.terminalid = terminalid;
		// Only the date is kept, as "yyyy-MM-dd" in the default time zone, so an object built just
		// before midnight carries the earlier day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		this.sysdatetime =format.format(new Date());
	}

	@Override
	public Type getResponsePojo() {
		return QueryStepCountResult.class;
	}

}
