package com.selravan.kids.view.dialog;

/**
 * 自定义输入框回调
 *
 */
public interface EditDialogCallBack {
	/**
	 * 输入完毕
	 * @param content 输入的内容
	 */
	void inputOver(String content);
}
