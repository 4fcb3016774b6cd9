/*
 * Orders SortModel items ascending by the char code of their sort letter.
 */
package com.selravan.kids.mvp.choosecountry;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		return o1.getSortLetters() - o2.getSortLetters();
	}

}
