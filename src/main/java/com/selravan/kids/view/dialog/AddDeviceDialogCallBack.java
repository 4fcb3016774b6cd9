package com.selravan.kids.view.dialog;

/**
 * Answer of AddDeviceDialog: ok with the code typed in, or cancel.
 */
public interface AddDeviceDialogCallBack {
	void ok(String cid);

	void cancel();
}
