/*
 * Runs the settings screen, which shows the account name, the avatar, the nickname and the current
 * app language, and opens the other settings screens or signs the user out. setupViews fills the
 * views from stored defaults first. getUserInfo then asks the server for the profile; when the
 * reply's code is 0 it overwrites the cache and the views. Clicking the user view registers the
 * activity on the default EventBus, so a later "10" StringMessage runs the same refresh; onDestroy
 * unregisters it. Signing out may end video calling, sends a push-notification update over the
 * socket, finishes and posts a "2" message.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.DownloadAppIntentService;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.video.JustalkDelegate;
import com.selravan.kids.mvp.video.MyConstants;
import com.selravan.kids.network.HttpRequest;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.http.request.GetUserInfoParams;
import com.selravan.kids.network.http.response.GetUserInfoResult;
import com.selravan.kids.network.socket.request.UpdatePushNotificationParams;
import com.selravan.kids.network.socket.response.GetNewAppResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.MyUpdateCommitDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_app_setting)
public class AppSettingActivity extends BaseActivity {
    @ViewById(R.id.show_app_language_tv)
    TextView show_app_language_tv;

    @ViewById(R.id.username_tv)
    TextView username_tv;

    @ViewById(R.id.help_divide_line)
    View help_divide_line;

    @ViewById(R.id.exit_account)
    Button exit_account;

    @ViewById(R.id.help_rl)
    RelativeLayout help_rl;

    @ViewById(R.id.about_rl)
    View about_rl;

    @ViewById(R.id.user_header_iv)
    SimpleDraweeView user_header_iv;

    @ViewById(R.id.user_nickname_tv)
    TextView user_nickname_tv;

    NetworkModel networkModel;
    AppDefault appDefault;
    /**
     * Set once in setupViews from getTerminal() and may be null. It picks the fallback avatar
     * source and decides whether UserInfoActivity is started with a terminal.
     */
    private TerminallistResult.Terminal terminal;

    @AfterViews
    void setupViews() {
        // Display labels matched to lgArray by index, so both arrays must keep the same length and
        // order; entry 0 is the localized automatic-language label.
        languageArray = new String[]{getString(R.string.language_auto), "\u7b80\u4f53\u4e2d\u6587",
                "\u7e41\u9ad4\u4e2d\u6587(\u9999\u6e2f)", "\u7e41\u9ad4\u4e2d\u6587(\u53f0\u7063)", "English",
                "Fran\u00e7ais", "Deutsch", "\u0e44\u0e17\u0e22", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "dansk",
                "\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "espa\u00f1ol", "italiano", "Nederlands",
                "portugu\u00eas", "rom\u00e2nesc", "\u0440\u0443\u0441\u0441\u043a\u0438\u0439", "Norsk"};
        findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.system_settings));
        // Replaces the sign-out button label with an alternative string only when the condition
        // holds.
        if ("".equals("SampleBrand")) {
            exit_account.setText(R.string.button_exit2);
        }
        // The help row and its divider are hidden each time the views are set up.
        help_rl.setVisibility(View.GONE);
        help_divide_line.setVisibility(View.GONE);

        // AppDefault supplies the username, user id, user key, push client id and language locale
        // used across this screen.
        appDefault = new AppDefault();
        String username = appDefault.getUsername();
        username_tv.setText(getString(R.string.account_desc) + " " + username);
        networkModel = new NetworkModel();
        terminal = getTerminal();

        showLanguageSetting(appDefault.getLanguageLocale());
        UserDefault userDefault = new UserDefault(appDefault.getUserid());

        // Avatar source precedence: the user's stored header through ImageUriFactory.getUri, else
        // the terminal's header, else the bundled default asset.
        Uri uri;
        String header = userDefault.getHeader();
        if (header != null) {
            uri = ImageUriFactory.getUri(header);
        } else if (terminal != null) {
            UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
            header = userTerminalDefault.getHeader();
            // A terminal header that names an existing file on disk loads as a file URI; any other
            // value is treated as an asset name.
            if (new File(header).exists()) {
                uri = ImageUriFactory.getFileUri(header);
            } else {
                uri = ImageUriFactory.getAssetsUri(header);
            }
        } else {
            uri = ImageUriFactory.getAssetsUri("relationship_9.png");
        }
        user_header_iv.setImageURI(uri, this);
        // Shows the cached nickname at once so the screen is filled before the server reply
        // arrives.
        GetUserInfoResult info = userDefault.getInfo();
        if (info != null) {
            if (info.name != null) {
                user_nickname_tv.setText(info.name);
            }
        }
        // Runs after the cached values are shown, so a successful reply replaces them.
        getUserInfo();
    }

    /**
     * Sends the user id and key over HTTP. A reply with code 0 is cached through
     * UserDefault.setInfo, so the next setupViews shows it before any network call. Only non-null
     * picture and name fields change the views.
     */
    private void getUserInfo() {
        networkModel.loadDataFromServer(new HttpRequest<>(new GetUserInfoParams(appDefault.getUserid(),
                appDefault.getUserkey()), new NetworkListener<GetUserInfoResult>() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(GetUserInfoResult getUserInfoResult) {
                // Any non-zero code leaves both the cache and the views as they are.
                if (getUserInfoResult.code == 0) {
                    UserDefault userDefault = new UserDefault(appDefault.getUserid());
                    userDefault.setInfo(getUserInfoResult);
                    if (getUserInfoResult.pictureid != null) {
                        Uri uri = ImageUriFactory.getUri(getUserInfoResult.pictureid);
                        user_header_iv.setImageURI(uri, this);
                    }
                    if (getUserInfoResult.name != null) {
                        user_nickname_tv.setText(getUserInfoResult.name);
                    }
                }
            }
        }));
    }

    /**
     * Filled in setupViews because its first label comes from string resources, which need the
     * activity.
     */
    String[] languageArray;
    /**
     * Language codes parallel to languageArray; the first four are empty and only the loop in
     * showLanguageSetting reads this array.
     */
    String[] lgArray = {"", "", "",
            "", "en", "fr",
            "de", "th", "ar",
            "da", "el", "es",
            "it", "nl", "pt",
            "ro", "ru", "no"
    };

    /**
     * Registers for events lazily, just before opening UserInfoActivity, so onEvent can refresh
     * the profile when that screen posts a message. The isRegistered check keeps repeated clicks
     * from registering twice.
     */
    @Click(R.id.user_view)
    void userInfo() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        if (terminal != null) {
            startActivityWithTerminal(UserInfoActivity_.class, terminal);
        } else {
            startActivity(UserInfoActivity_.class);
        }
    }

    /**
     * Only the "10" message is handled; it reloads the profile from the server, and every other
     * text is ignored.
     */
    public void onEvent(StringMessage msg) {
        switch (msg.msg) {
            case "10":
                getUserInfo();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ties the network model to this activity's visibility, just as in the other activities
        // that own a NetworkModel.
        networkModel.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Click(R.id.notifycation_setting)
    void notifycationSetting() {
        startActivity(NotifycationSettingActivity.class);
    }

    @Click(R.id.gesture_lock)
    void setGestureLock() {
        startActivity(GestureLockControlActivity_.class);
    }

    @Click(R.id.about)
    void about() {
        startActivity(AboutActivity.class);
    }

    /**
     * Ends the session: logs out of video calling when MyConstants.VideoCallEnabled is set, then
     * sends UpdatePushNotificationParams with the current key, id, push client id and the value 2
     * through a socket request with no listener. It then finishes and posts a "2" StringMessage
     * for other subscribers.
     */
    @Click(R.id.exit_account)
    void exit() {
        if (MyConstants.VideoCallEnabled) {
            JustalkDelegate.logout();
        }
        UpdatePushNotificationParams params = new UpdatePushNotificationParams(appDefault.getUserkey()
                , appDefault.getUserid(), appDefault.getPushClientId(), 2);
        networkModel.loadDataFromServer(new SocketRequest<>(params, null));
        finish();
        EventBus.getDefault().post(new StringMessage("2"));
    }

    /**
     * Shows the update prompt for appInfo; confirming starts DownloadAppIntentService with
     * appInfo.result.url in the "url" extra.
     */
    private void showCommitDialog(final GetNewAppResult appInfo) {
        final MyUpdateCommitDialog updateCommitDialog = new MyUpdateCommitDialog(this,
                appInfo, new MyUpdateCommitDialog.UpdateCommitDialogCallBack() {
            @Override
            public void onCommit() {
                Intent intent = new Intent(getApplicationContext(), DownloadAppIntentService.class);
                intent.putExtra("url", appInfo.result.url);
                startService(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        updateCommitDialog.show();
    }

    @Click(R.id.help)
    void help() {
        startActivity(HelpActivity_.class);
    }

    @Click(R.id.multi_language)
    void setLanguage() {
        Intent intent = new Intent(this, AppLanguageActivity_.class);
        // The "from" extra set to "settings" tells AppLanguageActivity which screen opened it.
        intent.putExtra("from", "settings");
        startActivity(intent);
    }

    /**
     * Maps a locale to the label in show_app_language_tv, falling back to the automatic-language
     * label when no branch assigns another. Chinese is told apart by country: none, then HK, then
     * TW.
     */
    private void showLanguageSetting(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        String languageName = getString(R.string.language_auto);
        String defaultCountry = java.util.Locale.getDefault().getCountry();
        if (locale == java.util.Locale.getDefault() && !"".equals(defaultCountry) && !"EQC".equals(defaultCountry)
                && !"HK".equals(defaultCountry) && !"TW".equals(defaultCountry)) {
            languageName = getString(R.string.language_auto);
        } else if (language.equals("zh") && TextUtils.isEmpty(country)) {
            languageName = getString(R.string.language_simple_chinese);
        } else if (language.equals("zh") && (country != null && country.equals("HK"))) {
            languageName = getString(R.string.language_hk_chinese);
        } else if (language.equals("zh") && (country != null && country.equals("TW"))) {
            languageName = getString(R.string.language_tw_chinese);
        } else {
            // Walks lgArray for the locale's language code and takes the label at the same index.
            // For example, language "fr" with country "EQC" matches index 5 and shows
            // languageArray[5].
            for (int i = 0; i < lgArray.length; i++) {
                assert country != null;
                if (language.equals(lgArray[i]) && (country.equals("EQC"))) {
                    languageName = languageArray[i];
                    break;
                }
            }
        }
        show_app_language_tv.setText(languageName);
    }
}
