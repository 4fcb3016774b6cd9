/*
 * Builds a centered, title-less dialog for adding or editing a member: it shows the title and,
 * when a username is given, the current account, then reads a relation and a phone number.
 * onCreate must run before setContent, because setDialogAttributes and initDialogView create the
 * view references that setContent writes to. Confirm checks both fields before calling back,
 * hiding the keyboard and dismissing, while cancel only hides the keyboard and dismisses. When the
 * title equals the add_member string, a third button opens the system contact picker through the
 * owning Activity, whose onActivityResult receives the result.
 */
package com.selravan.kids.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.view.MyInputFilter;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

/**
 * Collects a relation name in relationEdit and a phone in phoneEdit, then hands both to callBack with the
 * account argument always null.
 */
public class MyEditDialog2 extends Dialog {
    private LinearLayout account_ll;
    private TextView current_account_tv;
    private String username;
    private EditText relationEdit;
    private EditText phoneEdit;
    private Button sureBtn;
    private EditDialogCallBack2 callBack;
    private InputMethodManager inputMethodManager;
    private String title;
    private String terminalName;
    /**
     * Kept as an Activity rather than a plain Context because the contact picker is launched with
     * startActivityForResult, which Context does not offer.
     */
    private Activity mContext;
    private static final String TAG = "MyEditDialog2";
    private View getContactInfo_btn;
    /**
     * Read in initDialogView to choose the relation hint by language.
     */
    AppDefault appDefault = new AppDefault();

    public MyEditDialog2(Activity context, EditDialogCallBack2 callBack,
                         InputMethodManager inputMethodManager, String terminalName,
                         String title, String username) {
        super(context);
        this.callBack = callBack;
        this.inputMethodManager = inputMethodManager;
        this.mContext = context;
        this.terminalName = terminalName;
        this.title = title;
        this.username = username;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_myedit2);
        setDialogAttributes();
        initDialogView();

    }

    public void setDialogAttributes() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Window width is the screen width less 30 dp. For example, if dip2px gives 90 px for 30
        // dp on a 1080-pixel-wide screen, the dialog is 990 px wide.
        lp.width =
                dm.widthPixels
                        - DensityUtil.dip2px(getContext(),
                        30);
        dialogWindow.setAttributes(lp);
        // A fully transparent window background, so only the layout's own background shows instead
        // of the default dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void initDialogView() {
        TextView dialog_title_tv = (TextView) findViewById(R.id.dialog_title_tv);
        dialog_title_tv.setText(title);

        //家长端账号
        account_ll = (LinearLayout) findViewById(R.id.account_ll);
        current_account_tv = (TextView) findViewById(R.id.current_account_tv);
        // A null or empty username hides the whole account row, and GONE also frees its space;
        // otherwise the name is shown in that row.
        if (username == null || username.isEmpty()){
            account_ll.setVisibility(View.GONE);
        }else {
            current_account_tv.setText(username);
        }

        relationEdit = (EditText) findViewById(R.id.myEdit1);
        Log.i(TAG, "appDefault.getLanguageLocale()="+appDefault.getLanguageLocale());
        // Compares the first two characters of the locale's string form, so both "fr_FR" and "fr"
        // take the French branch. That branch uses only relation_with1 without the terminal name;
        // every other language gets relation_with1 + terminalName + relation_with2.
        if (appDefault.getLanguageLocale().toString().substring(0,2).equals("fr")){
            relationEdit.setHint(getContext().getString(R.string.relation_with1));
        }else {
            relationEdit.setHint(getContext().getString(R.string.relation_with1)
                    + terminalName
                    + getContext().getString(R.string.relation_with2));
        }
        // 设置输入字符
        relationEdit.setFilters(new InputFilter[]{new MyInputFilter()});
        phoneEdit = (EditText) findViewById(R.id.myEdit2);

        findViewById(R.id.cancelBtn).setOnTouchListener(
                new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v,
                                           MotionEvent event) {
                        // Acts on ACTION_UP only and returns false, so the view's own touch
                        // handling, such as its pressed state, still runs. The keyboard is hidden
                        // before dismiss so it does not stay up after the dialog closes.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            inputMethodManager.hideSoftInputFromWindow(
                                    relationEdit.getWindowToken(), 0);
                            dismiss();
                        }
                        return false;
                    }
                });
        sureBtn = (Button) findViewById(R.id.sureBtn);
        sureBtn.setOnTouchListener(
                new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v,
                                           MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            String memberPhone = phoneEdit.getText()
                                    .toString().trim();
                            String memberRelation = relationEdit.getText()
                                    .toString().trim();
                            // Both values were trimmed, so input made only of spaces counts as
                            // empty: it shows the input_empty toast and the dialog stays open.
                            if (memberPhone.length() == 0 ||
                                    memberRelation.length() == 0) {
                                PromptUtil.toast(getContext(),
                                        R.string.input_empty);
                            } else {
                                // matches() must cover the whole string, so the phone must be 2 to
                                // 24 characters of any kind, with digits not enforced. "5" fails
                                // and keeps the dialog open; "13800138000" passes.
                                if (!memberPhone.matches(".{2,24}")) {
                                    PromptUtil
                                            .toast(getContext(),
                                                    R.string.error_phonenumber_input);
                                    return false;
                                }
                                // The callback runs before the keyboard is hidden and the dialog
                                // dismissed.
                                callBack.inputOver(memberRelation,null, memberPhone);
                                inputMethodManager
                                        .hideSoftInputFromWindow(
                                                relationEdit.getWindowToken(),
                                                0);
                                dismiss();
                            }
                        }
                        return false;
                    }
                });
        getContactInfo_btn = findViewById(R.id.getContactInfo_btn);
        // The picker is offered only when the title is exactly the add_member string. For any
        // other title the button is made INVISIBLE, which still keeps its space in the layout.
        if (getContext().getString(R.string.add_member).equals(title)) {
            getContactInfo_btn.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // ACTION_PICK on the contacts URI opens the system contact chooser. It is
                        // started from mContext, so the pick returns to that Activity's
                        // onActivityResult with request code 100.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        mContext.startActivityForResult(intent,
                                100);
                    }
                    return false;
                }
            });
        } else {
            getContactInfo_btn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 设置关系和手机号输入框内容
     */
    public void setContent(String customName, String mobile) {
        // Precondition: the dialog must already be created, since phoneEdit and relationEdit are
        // null until initDialogView runs. The phone is always overwritten, even with an empty
        // value, while an empty customName leaves whatever relation was already typed. Focus then
        // moves to the relation field.
        phoneEdit.setText(mobile);
        if (!TextUtils.isEmpty(customName)) {
            relationEdit.setText(customName);
        }
        relationEdit.requestFocus();
    }

    /**
     * Receives the trimmed relation and phone once confirm passes both checks.
     */
    public interface EditDialogCallBack2 {
        void inputOver(String customName, String account, String mobile);
    }
}
