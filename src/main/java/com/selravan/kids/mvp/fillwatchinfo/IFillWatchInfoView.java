/*
 * Screen contract for the add-watch form: field getters, page-one validation, three page variants,
 * progress, dialogs and success results driven by the presenter.
 */
package com.selravan.kids.mvp.fillwatchinfo;

public interface IFillWatchInfoView {
    String getWatchPhoneNumber();
    String getWatchName();
    String getRelation();
    int getGender();
    int getPetType();

    boolean checkInput();
    void showPromtDialog(String title,String message);
    void showProgress();
    void hideProgress();
    void successAdmin(String tid,String utid);
    void successOthers();
    void initPage1();
    void initPage2();
    void initOldManPage1();
    void initOldManPage2();
    void initPetPage1();
    void initPetPage2();

    void finishActivity();
}
