/*
 * Drives a two-page form for adding a watch. attachView picks the ordinary, old-man or pet variant
 * from the imei, and nextStep moves from page one to page two once the view validates input. A
 * second nextStep reads the fields and submits them through AddWatchModel. The presenter is its
 * own EventHandler, so server outcomes come back here and become view calls or prompt dialogs.
 * currentPage holds 1 or 2 and is created in attachView, so attachView must run before preStep or
 * nextStep.
 */
package com.selravan.kids.mvp.fillwatchinfo;

import android.content.Context;

import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.Presenter;

import common.utils.PromptUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class FillWatchInfoPresenter implements Presenter<IFillWatchInfoView>, EventHandler {
    private IFillWatchInfoView view;
    private String imei;
    private Context context;
    private final AppDefault appDefault;
    private final String userkey;
    private final String userid;
    private final AddWatchModel addWatchModel;
    public boolean isOld;
    public boolean isPet;
    private AtomicInteger currentPage;

    public FillWatchInfoPresenter(String imei, Context context) {
        this.imei = imei;
        this.context = context;
        appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
        addWatchModel = new AddWatchModel();
    }

    @Override
    public void attachView(IFillWatchInfoView view) {
        this.view = view;
        // Each attach restarts the flow on page one.
        currentPage = new AtomicInteger(1);
        // When both checks would match, the old-man check wins over the pet check.
        if(AppDefault.isOldManCid(imei)) {
            isOld = true;
            view.initOldManPage1();
        }else if(AppDefault.isPetCid(imei)){
            isPet=true;
            view.initPetPage1();
        }else{
            view.initPage1();
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    public void onStop() {
        addWatchModel.onStop();
    }

    public void preStep() {
        // Only page two steps back to page one; on page one the back step closes the activity.
        if (currentPage.compareAndSet(2, 1)) {
            if(isOld){
                view.initOldManPage1();
            }else if(isPet){
                view.initPetPage1();
            }else {
                view.initPage1();
            }
        }else{
            view.finishActivity();
        }
    }

    public void nextStep() {

        // The page flips to 2 before checkInput runs and is reset to 1 when input is invalid, so a
        // failed check leaves the user on page one.
        if(currentPage.compareAndSet(1,2)){
            if(view.checkInput()){
                if(isOld){
                    view.initOldManPage2();
                }else if(isPet){
                    view.initPetPage2();
                }else {
                    view.initPage2();
                }
            }else{
                currentPage.set(1);
            }
        } else {
            // Reached on page two. currentPage stays at 2, so each further tap submits again.
            view.showProgress();
            String mobile = view.getWatchPhoneNumber();
            String terminalname = view.getWatchName();
            String relation = view.getRelation();
            int gender = view.getGender();
            int pettype=view.getPetType();
            // Height and weight are always sent as zero from this form.
            int height = 0;
            int weight = 0;

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date curDate = new Date(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
            String formatDate = formatter.format(curDate);
            // A 16-character imei goes as a cid; any other length goes as a wid.
            if (imei.length() == 16) {
                addWatchModel.addWatchCid(imei, userkey, userid, this, mobile, terminalname, relation, height, weight, gender,
                        formatDate,pettype);
            } else {
                addWatchModel.addWatchWid(imei, userkey, userid, this, mobile, terminalname, relation, height, weight, gender,
                        formatDate,pettype);
            }
        }

    }

    @Override
    public void onSuccessAdmin(String terminalid,String userterminalid) {
        // Unlike the other callbacks, this one does not hide progress.
        view.successAdmin(terminalid,userterminalid);
    }

    @Override
    public void onSuccessOthers() {
        view.hideProgress();
        view.successOthers();
    }

    @Override
    public void onNetworkError() {
        view.hideProgress();
        // The view is cast to Context, so the view implementation must be a Context or this throws
        // ClassCastException.
        PromptUtil.toast((Context) view, R.string.app_no_connection);
    }

    @Override
    public void onError(int code, String phone) {
        view.hideProgress();
        switch (code){
            case 101:
                view.showPromtDialog(context.getString(R.string.cid_add_failed),context.getString(R.string.add_watch_too_many_people));
                break;
            case 5:
                view.showPromtDialog(context.getString(R.string.cid_add_failed),context.getString(R.string.add_too_much_times));
                break;
            case 8:
                view.showPromtDialog(context.getString(R.string.cid_apply_success_title),context.getString(R.string.cid_apply_success_content));
                break;
            case -1:
                // AddWatchModel produces code -1 when the server did not confirm the add. phone is
                // then the owner's phone, placed between two string resources.
                view.showPromtDialog(context.getString(R.string.cid_add_failed),context.getString(R.string.connect_content_1)+phone+context.getString(R.string.connect_content_2));
                break;
            default:
                String content = imei.length()==16?context.getString(R.string.cid_invalied):context.getString(R.string.cid_invalied);
                view.showPromtDialog(context.getString(R.string.cid_add_failed),content);
                break;
        }
    }
}
