package com.selravan.kids.view.dialog;

/**
 * Answer of SelectPetTypeDialog: the chosen pet type, an index into dog, cat, pig, alpaca,
 * rabbit, bird, article, other (0 to 7).
 */
public interface SelectPetTypeCallBack {
	void selected(int petType);
}
