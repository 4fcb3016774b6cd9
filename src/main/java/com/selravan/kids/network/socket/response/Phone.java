package com.selravan.kids.network.socket.response;

/**
 * One phone entry: a display name and a number. It is the "phone" object of the white-list and
 * watcher replies and requests. The monitor flow reuses it to carry an area code in phonename.
 */
public class Phone {
	public String phonename;
	public String phonenumber;

	public Phone() {
	}

	public Phone(String phonename, String phonenumber) {
		this.phonename = phonename;
		this.phonenumber = phonenumber;
	}
}
