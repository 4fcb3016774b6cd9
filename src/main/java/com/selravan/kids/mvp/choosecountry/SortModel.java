/*
 * Holds one list entry, a display name with its area code and the initial used for sorting, where
 * name and code come from splitting a "name:code" string.
 */
package com.selravan.kids.mvp.choosecountry;

public class SortModel {

    private String name;   //显示的数据
    private String number;   //区号
    private char sortLetters;  //显示数据拼音的首字母

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * Input without exactly one colon, such as "A:B:C" or "A", leaves both name and number empty
     * rather than null.
     */
    public void setName(String n) {
        String[] split = n.split(":");
        if (split.length == 2) {
            this.name = split[0];
            this.number = split[1];
        } else {
            this.name = "";
            this.number = "";
        }
    }

    public char getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(char sortLetters) {
        this.sortLetters = sortLetters;
    }

}
