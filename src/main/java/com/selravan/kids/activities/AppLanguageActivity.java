/*
 * Lists the app languages and lets the user pick and save one. The current choice comes from
 * AppDefault and is matched to a row. Tapping a row turns its position into a Locale held in
 * mLocale and moves the tick. The save button stores mLocale, reapplies the app language, and
 * reopens either the login screen or the main screen depending on the "from" extra. Rows from 4
 * onward use the country code "EQC", which is what lets initLanguageChoose match a saved locale
 * back to its row.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.video.Logger;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_language_new)
public class AppLanguageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Filled in setupView; until then the adapter reports zero rows.
     */
    String[] languageArray;
    /**
     * Indices line up with languageArray. The first four entries are only placeholders, because
     * rows 0–3 are handled separately in initLanguageChoose and chooseLanguage.
     */
    String[] lgArray = {"", "", "", "", "en", "fr", "de", "th", "ar", "da", "el", "es", "it", "nl", "pt", "ro", "ru", "vi"};
    /**
     * "login" returns to LoginActivity after saving; any other value, including a missing extra,
     * goes to SBMainActivity_.
     */
    @Extra("from")
    String mStartFromwhere;
    AppDefault appDefault;

    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;

    @ViewById(R.id.listview)
    ListView listView;

    MyAdapter myAdapter;

    /**
     * Locale that will be saved; null stands for the automatic row 0. It starts as the saved
     * locale and changes on each row tap.
     */
    Locale mLocale;

    @AfterViews
    void setupView() {

        // The order must match lgArray and the positions used in chooseLanguage.
        languageArray = new String[]{getString(R.string.language_auto), "简体中文",
                "繁體中文(香港)", "繁體中文(台灣)", "English", "Français", "Deutsch", "ไทย", "العربية",
                "dansk", "ελληνικά", "español", "italiano", "Nederlands",
                "português", "românesc", "русский", "Tiếng Việt"};

        appDefault = new AppDefault();

        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

        title_bar_title_tv.setText(R.string.multi_language);
        Button title_bar_right_iv = (Button) findViewById(R.id.title_bar_right_iv);
        title_bar_right_iv.setBackgroundResource(R.drawable.title_next_btn_bg);
        title_bar_right_iv.setVisibility(View.VISIBLE);
        title_bar_right_iv.setText(R.string.language_save);
        // 保存语言并退出
        title_bar_right_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAndExit();
            }
        });

        // Runs after the adapter is set because it moves the adapter's tick. The locale it
        // receives is dereferenced, so it must be non-null.
        initLanguageChoose(appDefault.getLanguageLocale());
    }

    @Click({R.id.title_bar_left_iv, R.id.back_btn})
    void goback() {
        finish();
    }

    /**
     * 保存后设置语言并退出
     */
    void setAndExit() {
        Logger.i("Locale.getDefault()=" + Locale.getDefault());
        Logger.i("Locale.getDefault().getLanguage()=" + Locale.getDefault().getLanguage());
        // If no row was tapped, this saves the locale loaded at start unchanged.
        appDefault.setLanguageLocale(mLocale);
        appDefault.initAPPLanguage(getApplicationContext());
        Intent intent = null;
        if (!"login".equals(mStartFromwhere)) {
            intent = new Intent(this, SBMainActivity_.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // If the target activity is already in the task, the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * 初始化选中项
     */
    private void initLanguageChoose(Locale locale) {
        // Row 0 is chosen when the locale equals the system default and the default country is
        // non-empty and not EQC, HK or TW. Plain "zh" gives row 1, zh-HK row 2 and zh-TW row 3.
        // Otherwise the first lgArray entry with the same language and country "EQC" is used, for
        // example fr_EQC gives row 5. If nothing matches, the tick stays where it was (row 0 at
        // start).
        mLocale = locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String defaultCountry = Locale.getDefault().getCountry();
        if (locale.equals(Locale.getDefault()) && !"".equals(defaultCountry) && !"EQC".equals(defaultCountry)
                && !"HK".equals(defaultCountry) && !"TW".equals(defaultCountry)) {
            myAdapter.setSelectPos(0);
        } else if (language.equals("zh") && TextUtils.isEmpty(country)) {
            myAdapter.setSelectPos(1);
        } else if (language.equals("zh") && country != null && country.equals("HK")) {
            myAdapter.setSelectPos(2);
        } else if (language.equals("zh") && country != null && country.equals("TW")) {
            myAdapter.setSelectPos(3);
        } else {
            for (int i = 0; i < lgArray.length; i++) {
                assert country != null;
                if (language.equals(lgArray[i]) && country.equals("EQC")) {
                    myAdapter.setSelectPos(i);
                    return;
                }
            }
        }
    }


    /**
     * 保存语言
     */
    void chooseLanguage(int pos) {
        // Maps a row to the locale that initLanguageChoose maps back to the same row; for example
        // position 5 gives Locale("fr", "EQC").
        switch (pos) {
            case 0: // 自动
                mLocale = null;
                break;
            case 1: // 简体中文
                mLocale = new Locale(Locale.SIMPLIFIED_CHINESE.getLanguage(), "");
                break;
            case 2: // 香港
                mLocale = new Locale(Locale.TRADITIONAL_CHINESE.getLanguage(), "HK");
                break;
            case 3: // 台湾
                // Locale.TRADITIONAL_CHINESE is zh_TW, which the TW branch of initLanguageChoose
                // recognises.
                mLocale = Locale.TRADITIONAL_CHINESE;
                break;
            case 4: // 英语
                mLocale = Locale.ENGLISH;
                mLocale = new Locale(Locale.ENGLISH.getLanguage(), "EQC");
                break;
            default:
                mLocale = new Locale(lgArray[pos], "EQC");
                break;
        }
        // Only the tick moves here; nothing is stored until setAndExit.
        myAdapter.setSelectPos(pos);
    }

    class MyAdapter extends BaseAdapter {

        /**
         * Position of the row that shows the tick.
         */
        int selectPos = 0;

        public void setSelectPos(int pos) {
            selectPos = pos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return languageArray != null ? languageArray.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return languageArray != null ? languageArray[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the checkbox state and click listener are reset on every bind
            // rather than kept from the row's previous position.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppLanguageActivity.this).inflate(R.layout.item_language, null);
            }
            TextView languageText = (TextView) convertView.findViewById(R.id.name_tv);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            View rootView = convertView.findViewById(R.id.it_language_rl);
            languageText.setText(languageArray[position]);
            if (position == selectPos) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // The whole row handles the tap and captures this row's position for chooseLanguage.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseLanguage(position);
                }
            });

            return convertView;
        }
    }


}
