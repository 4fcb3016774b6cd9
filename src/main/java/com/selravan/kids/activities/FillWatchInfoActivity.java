/*
 * Collects a new watch's name, SIM number with country code, gender or pet type, and the user's
 * relation to the wearer, over two pages of one screen. The back and next buttons hand control to
 * FillWatchInfoPresenter through preStep and nextStep. The IFillWatchInfoView methods implemented
 * here are the calls through which that presenter shows a page, reads the inputs (checkInput
 * first, then the getters) and reports success. Page one is set_name_ll and page two is
 * set_relation_ll, each faded in when shown. After an admin success, an intent service runs, and
 * its result opens a dialog that leads on to another activity.
 */
package com.selravan.kids.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyResultReceiver;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.fillwatchinfo.FillWatchInfoPresenter;
import com.selravan.kids.mvp.fillwatchinfo.IFillWatchInfoView;
import com.selravan.kids.mvp.fillwatchinfo.SelectPetTypeRecycleViewAdapter;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.MyInputFilter;
import com.selravan.kids.view.SetRelationAdapter;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyPromptDialog;

import common.utils.DensityUtil;
import common.utils.LanguageUtil;
import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 设置手表信息的Activity
 */
@EActivity(R.layout.activity_fill_watch_info)
public class FillWatchInfoActivity extends BaseActivity implements IFillWatchInfoView {
    @ViewById(R.id.title_back_iv)
    ImageView title_back_iv;
    /**
     * Container of the gender radio buttons, shown for non-pet devices; recyclerView takes its
     * place for pet devices.
     */
    @ViewById(R.id.persion_rg)
    View persion_rg;
    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewById(R.id.set_name_ll)
    LinearLayout set_name_ll;
    @ViewById(R.id.set_relation_ll)
    LinearLayout set_relation_ll;
    @ViewById(R.id.watch_name_et)
    EditText watch_name_et;
    @ViewById(R.id.watch_phone_num_et)
    EditText watch_phone_num_et;
    @ViewById(R.id.set_relation_desc_tv)
    TextView set_relation_desc_tv;
    @ViewById(R.id.setgender_girl_radio_btn)
    RadioButton setgender_girl_radio_btn;
    @ViewById(R.id.setgender_boy_radio_btn)
    RadioButton setgender_boy_radio_btn;
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_name;
    /**
     * Device identifier passed in by the caller; the presenter, the relation adapter and the pet
     * check in setupViews all use it.
     */
    @Extra("imei")
    String imei;
    @ViewById(R.id.set_relation_gv)
    GridView set_relation_gv;

    private InputMethodManager inputMethodManager;
    private FillWatchInfoPresenter presenter;
    private SetRelationAdapter setRelationAdapter;
    /**
     * Position last clicked in the pet-type grid; it stays 0 if the user never clicks one.
     */
    private int iPetType = 0;
    /**
     * Guards the one-time setup in the page-one init methods, which can run again each time the
     * user returns to page one.
     */
    private boolean hasInit;
    private TextView country_view;
    /**
     * Set only by onActivityResult, so it is null until a country has been chosen.
     */
    private String countryCode;
    /**
     * Filled by checkInput and read back by the getters, so the getters are valid only after
     * checkInput has returned true.
     */
    private String phoneNumber;
    private String watchName;
    /**
     * Kept from successAdmin so the dialog in onReceiveResult can build a terminal from them.
     */
    String terminalid;
    String userterminalid;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 is the request code used when the country picker is started in setupViews; only
        // the picker's result code 10001 carries the "number" extra.
        if (requestCode == 10000 && resultCode == 10001) {
            countryCode = data.getStringExtra("number");
            country_view.setText(countryCode);
        }
    }

    @AfterViews
    void setupViews() {
        hasInit = false;
        country_view = (TextView) findViewById(R.id.country_view);
        // Both Chinese branches and the default set the same label; they differ only in text size,
        // 15 against 12.
        if (LanguageUtil.isSimpleChineseLanuage()) {
            country_view.setText(getString(R.string.regist_country_region) + " 〉");
            country_view.setTextSize(15);
        } else if (LanguageUtil.isTraditionalChineseLanuage()) {
            country_view.setText(getString(R.string.regist_country_region) + " 〉");
            country_view.setTextSize(15);
        } else {
            country_view.setText(getString(R.string.regist_country_region) + " " + "〉");
            country_view.setTextSize(12);
        }
        country_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FillWatchInfoActivity.this, RChooseCountryActivity_.class), 10000);
            }
        });
        // The presenter is attached here, before any click can reach clickLeftBtn or
        // clickRightBtn.
        presenter = new FillWatchInfoPresenter(imei, this);
        presenter.attachView(this);
        // Pet devices get the type grid and pet-specific explanation texts instead of the gender
        // choice.
        if (AppDefault.isPetCid(imei)) {
            persion_rg.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.explain_tv2)).setText(R.string.input_watch_number_explain2_pet);
            ((TextView) findViewById(R.id.explain_tv3)).setText(R.string.input_watch_number_explain3_pet);
            ((TextView) findViewById(R.id.explain_tv4)).setText(R.string.input_watch_number_explain4_pet);
        } else {
            persion_rg.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        Button title_bar_right_iv = (Button) findViewById(R.id.title_bar_right_iv);
        title_bar_right_iv.setVisibility(View.VISIBLE);
        title_bar_right_iv.setBackgroundResource(R.drawable.title_next_btn_bg);
        findViewById(R.id.title_bar_left_iv).setVisibility(View.VISIBLE);
        title_bar_right_iv.setText(getString(R.string.button_regist_next));
        title_bar_right_iv.setTextColor(Color.WHITE);

        // 拦截器
        watch_name_et.setFilters(new InputFilter[]{new MyInputFilter()});
        setRelationAdapter = new SetRelationAdapter(this, imei);
        set_relation_gv.setAdapter(setRelationAdapter);
        // A tap only records the selected position in the adapter; getRelation later reads the
        // name of that selection.
        set_relation_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setRelationAdapter.setSelectedOne(position);
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Click(R.id.title_back_iv)
    void clickLeftBtn() {
        // The hardware back key does the same thing, so the presenter alone decides what going
        // back means on either page.
        presenter.preStep();
    }

    @Click(R.id.title_bar_right_iv)
    void clickRightBtn() {
        presenter.nextStep();
    }

    @Override
    public boolean checkInput() {
        watchName = watch_name_et.getText().toString().trim();
        phoneNumber = watch_phone_num_et.getText().toString().trim();

        // Any blank field, or a country not yet picked, produces the empty-input toast and a false
        // result.
        if ("".equals(watchName) || "".equals(phoneNumber) || TextUtils.isEmpty(countryCode)) {
            PromptUtil.toast(getApplicationContext(), R.string.input_empty);
        } else if (phoneNumber.matches(".{2,24}")) {
            return true;
        } else {
            PromptUtil.toast(getApplicationContext(), R.string.error_phonenumber_input);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        presenter.preStep();
    }


    @Override
    public void initOldManPage1() {
        // The labels, hints and 93 dp gender icons are set only once. Later visits to page one
        // just re-show it.
        if (!hasInit) {
            hasInit = true;
            persion_rg.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            setgender_girl_radio_btn.setText(getString(R.string.info_female_old));
            setgender_boy_radio_btn.setText(getString(R.string.info_male_old));
            watch_name_et.setHint(getString(R.string.info_input_old_name));
            watch_phone_num_et.setHint(R.string.input_watch_sim_number);
            set_relation_desc_tv.setText(getString(R.string.info_old_relationship));
            int iconSize = DensityUtil.dip2px(this ,93.0f);
            Drawable bg1 = ContextCompat.getDrawable(this,R.drawable.selector_setgender_girl_bg5);
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to the
            // computed square size first.
            bg1.setBounds(0,0,iconSize,iconSize);
            setgender_girl_radio_btn.setCompoundDrawables(null,bg1,null,null);
            Drawable bg2 = ContextCompat.getDrawable(this,R.drawable.selector_setgender_boy_bg5);
            bg2.setBounds(0,0,iconSize,iconSize);
            setgender_boy_radio_btn.setCompoundDrawables(null,bg2,null,null);
        }

        showPage1();
    }

    @Override
    public void initOldManPage2() {
        showPage2();
    }

    private void showPage2() {
        title_back_iv.setVisibility(View.VISIBLE);
        // The name field is about to be hidden, so the keyboard is dismissed using that field's
        // window token.
        inputMethodManager.hideSoftInputFromWindow(watch_name_et.getWindowToken(), 0);
        // INVISIBLE rather than GONE keeps the hidden page's space in the layout.
        set_name_ll.setVisibility(View.INVISIBLE);
        set_relation_ll.setVisibility(View.VISIBLE);
        // Fades the page in from transparent to opaque over 500 ms; showPage1 does the same for
        // set_name_ll.
        ObjectAnimator animator = ObjectAnimator.ofFloat(set_relation_ll, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.start();
    }

    private void showPage1() {
        title_back_iv.setVisibility(View.VISIBLE);
        set_relation_ll.setVisibility(View.INVISIBLE);
        set_name_ll.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(set_name_ll, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void initPetPage1() {
        if (!hasInit) {
            hasInit = true;
            AppDefault appDefault = new AppDefault();
            persion_rg.setVisibility(View.INVISIBLE);
            // Unlike setupViews, this hides the gender container with INVISIBLE, so it still takes
            // up space.
            recyclerView.setVisibility(View.VISIBLE);
            setgender_girl_radio_btn.setText(getString(R.string.info_female_child));
            setgender_boy_radio_btn.setText(getString(R.string.info_male_child));
            if (LanguageUtil.isSimpleChineseLanuage()) {
                watch_name_et.setHint("请输入昵称");
                watch_phone_num_et.setHint("请输入设备的SIM卡号码");
                watch_name_et.setTextSize(15);
                watch_phone_num_et.setTextSize(15);
            } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                watch_name_et.setHint("請輸入暱稱");
                watch_phone_num_et.setHint("請輸入設備的SIM卡號碼");
                watch_name_et.setTextSize(15);
                watch_phone_num_et.setTextSize(15);
            } else {
                watch_name_et.setHint(getString(R.string.info_input_child_name));
                watch_phone_num_et.setHint(R.string.input_watch_sim_number);
                watch_name_et.setTextSize(12);
                watch_phone_num_et.setTextSize(12);
            }
            SelectPetTypeRecycleViewAdapter selectPetTypeRecycleViewAdapter = new SelectPetTypeRecycleViewAdapter(this);
            // Pet types are laid out in a grid of four columns.
            recyclerView.setLayoutManager(new GridLayoutManager(this , 4));
            // This decoration adds 50 px below every item. The hasInit guard keeps it from being
            // added again, which would stack the spacing.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0, 0, 0, 50);
                }
            });
            selectPetTypeRecycleViewAdapter.setImageClickListener(new SelectPetTypeRecycleViewAdapter.OnImageViewClickListenr() {
                @Override
                public void clickEvent(int iPosition) {
                     // Only the position is stored; getPetType returns it unchanged.
                     iPetType = iPosition;
                }
            });
            recyclerView.setAdapter(selectPetTypeRecycleViewAdapter);
        }
        showPage1();
    }

    @Override
    public void initPetPage2() {
        showPage2();
    }

    @Override
    public void initPage1() {
        if (!hasInit) {
            hasInit = true;
            setgender_girl_radio_btn.setText(getString(R.string.info_female_child));
            setgender_boy_radio_btn.setText(getString(R.string.info_male_child));
            watch_name_et.setHint(getString(R.string.info_input_child_name));
            int iconSize = DensityUtil.dip2px(this ,93.0f);
            Drawable bg1 = ContextCompat.getDrawable(this,R.drawable.selector_setgender_girl_bg4);
            bg1.setBounds(0,0,iconSize,iconSize);
            setgender_girl_radio_btn.setCompoundDrawables(null,bg1,null,null);
            Drawable bg2 = ContextCompat.getDrawable(this,R.drawable.selector_setgender_boy_bg4);
            bg2.setBounds(0,0,iconSize,iconSize);
            setgender_boy_radio_btn.setCompoundDrawables(null,bg2,null,null);
        }

        showPage1();
    }

    @Override
    public void initPage2() {
        if (LanguageUtil.isSimpleChineseLanuage()) {
            // In Simplified Chinese, the relation prompt embeds the name captured by the last
            // checkInput, so checkInput must have run first.
            set_relation_desc_tv.setText(String.format("我是%s的", watchName));
        } else {
            set_relation_desc_tv.setText(getString(R.string.relation));
        }
        showPage2();
    }

    @Override
    public void successAdmin(String terminalid , String userterminalid ) {
        this.terminalid = terminalid;
        this.userterminalid = userterminalid ;
        // The receiver wraps a new Handler and this activity; the service's result is handled in
        // onReceiveResult.
        Intent intent = new Intent(this, InitContextIntentService.class);
        intent.putExtra("RECEIVER", new MyResultReceiver(new Handler() , this));
        startService(intent);
    }


    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        hideProgress();

        // The dialog is made non-cancelable and its onCancel is empty, so the commit button is the
        // only way forward from here.
        MyPromptDialog promptDialog =  new MyPromptDialog(this, getString(R.string.cid_add_success),getString(R.string.add_terminal_success), new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                if("示例公司-示例应用".equals("") ){
                    TerminallistResult.Terminal terminal = new TerminallistResult.Terminal();
                    terminal.terminalid = terminalid;
                    terminal.userterminalid = userterminalid ;
                    Intent intent = new Intent(FillWatchInfoActivity.this , FamilyActivity.class);
                    intent.putExtra("finishIntent" , "setFamily");
                    intent.putExtra("terminal" , terminal);
                    startActivity(intent);
                    finish();
                }else {
                    // Posts an event on the default EventBus, then returns to the main screen.
                    // CLEAR_TOP removes any activities above an existing instance of that screen
                    // before this one finishes.
                    EventBus.getDefault().post(new StringMessage("21"));
                    Intent intent1 = new Intent(FillWatchInfoActivity.this, SBMainActivity_.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        promptDialog.setCancelable(false);
        promptDialog.show();

    }

    @Override
    public void successOthers() {
        // Uses the same string for both the title and the message.
        showPromtDialog(getString(R.string.add_success), getString(R.string.add_success));
    }

    @Override
    public void showPromtDialog(String title, String content) {
        MyPromptDialog promptDialog = new MyPromptDialog(this, title, content, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                // Posts a different event message from the one sent in onReceiveResult, then
                // returns to the main screen the same way.
                EventBus.getDefault().post(new StringMessage("1"));
                Intent intent1 = new Intent(FillWatchInfoActivity.this, SBMainActivity_.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        promptDialog.setCancelable(false);
        promptDialog.show();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each lifecycle callback runs the superclass first and then forwards to the presenter;
        // onDestroy detaches the view that setupViews attached.
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public String getWatchName() {
        return watchName;
    }

    @Override
    public String getWatchPhoneNumber() {
        // Drops the first character of the country code and joins the rest to the number with a
        // colon. For example, "+86" and "13800000000" give "86:13800000000". A null countryCode
        // throws NullPointerException here, so checkInput must have passed first.
        return countryCode.substring(1, countryCode.length()) + ":" + phoneNumber;
    }

    @Override
    public int getGender() {
        // Returns 2 when the girl button is checked and 1 otherwise, including when neither button
        // is checked.
        return setgender_girl_radio_btn.isChecked() ? 2 : 1;
    }

    @Override
    public int getPetType() {
        return iPetType;
    }

    @Override
    public String getRelation() {
        return setRelationAdapter.getSelectedOne().name;
    }
}
