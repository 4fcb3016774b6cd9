/*
 * Logs in with the credentials kept in AppDefault, then loads the account's terminals, their
 * per-user info and their configs through one chained socket request, persists them and fetches
 * each terminal's icon. The caller passes a ResultReceiver under RECEIVER. It gets SUCCESS once
 * everything is saved, and PASSWORD_WRONG for missing credentials and for every failed or
 * abandoned attempt. onHandleIntent drives the retries, and FirstRequest collects the step-by-step
 * responses that save and getImagesFromNet then read.
 */
package com.selravan.kids.component;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.android.volley.socket.MultiRequest;
import com.android.volley.socket.ServerConfig;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.activities.SBMainActivity;
import com.selravan.kids.component.command.LoadPicCommand;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.socket.request.LoginParams;
import com.selravan.kids.network.socket.request.QueryUserTerminalInfoParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.request.TerminalListParams;
import com.selravan.kids.network.socket.response.LoginResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ImageUtils;
import com.google.gson.Gson;

import common.utils.GsonFactory;
import common.utils.NetUtil;
import common.utils.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class InitContextIntentService extends IntentService {

    public static final int SUCCESS = 200;
    public static final int PASSWORD_WRONG = 304;
    public static final String RECEIVER = "RECEIVER";
    private ResultReceiver mReceiver;
    /**
     * Counts failed passes; it is reset for each intent.
     */
    private int count;

    public InitContextIntentService() {
        super("InitContextIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver must be in the intent, since every exit path reports through it.
        mReceiver = intent.getParcelableExtra(RECEIVER);
        AppDefault appDefault = new AppDefault();
        String username = appDefault.getUsername();
        String password = appDefault.getPassword();
        String country = appDefault.getCountry();
        if (username == null || password == null) {
            mReceiver.send(PASSWORD_WRONG, null);
            return;
        }
        SocketNetwork network = SocketClient.initSocketNetwork(this);
        count = 0;
        // Retries only while the app stays in the foreground. Each pass without network or with an
        // IOException increments count, so the loop ends after the fifth such pass, with four 3000
        // ms sleeps in between.
        while (true) {
            if (!PlatformUtil.isRunningForeground(this)) {
                break;
            }

            if (NetUtil.checkNet(this)) {
                try {
                    FirstRequest request = new FirstRequest(username, password, country);
                    network.performMultiRequest(request);
                    // save must run before the icon fetch, because getImagesFromNet and loadPic
                    // read the icon paths, infos and configs that save has just stored.
                    save(request, appDefault);
                    getImagesFromNet(request.terminallistResult.result, request.loginResult.result.userkey);
                    mReceiver.send(SUCCESS, null);
                    return;
                } catch (IOException e) {
                    // network failure: retry
                } catch (Exception e) {
                    // Any non-IO exception ends the loop without a retry and is reported as
                    // PASSWORD_WRONG.
                    e.printStackTrace();
                    break;
                }
            }
            count++;

            if (count == 5) {
                break;
            }
            SystemClock.sleep(3000);

        }
        // Reached after leaving the foreground, after five failed passes, or after a non-IO
        // exception.
        mReceiver.send(PASSWORD_WRONG, null);

    }

    /**
     * Writes the login data, the terminal list and, for each terminal, its config and user info
     * into the preference stores.
     */
    private void save(FirstRequest request, AppDefault appDefault) {
        LoginResult.Data data = request.loginResult.result;
        appDefault.setUserid(data.userid);
        appDefault.setUserkey(data.userkey);
        appDefault.setProducts(data.products);
        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        List<TerminallistResult.Terminal> terminals = request.terminallistResult.result;
        // With no terminals, FirstRequest stops before the info and config steps and leaves those
        // results null, so this branch must not read them.
        if (terminals == null || terminals.isEmpty()) {
            UserDefault userDefault = new UserDefault(data.userid);
            userDefault.setTerminals(null);
        } else {
            List<QueryUserTerminalInfoResult.Data> infos = request.terminalInfoResult.result;
            UserDefault userDefault = new UserDefault(data.userid);
            userDefault.setTerminals(terminals);
            int count = terminals.size();
            // The "old" flag turns on copying icon and header paths from legacy keys; it is
            // removed after the loop so the copy happens once.
            boolean migrateOldIcons = sharedPreferences.getBoolean("old", false);
            // Pairs terminal i with configs[i] and infos.get(i) by position, so both must follow
            // the terminal list's order.
            for (int i = 0; i < count; i++) {
                TerminallistResult.Terminal terminal = terminals.get(i);
                TerminalDefault terminalDefault = new TerminalDefault(terminal.terminalid);
                TerminalConfigResult.Data result = request.configs[i].result;
                terminalDefault.setConfig(result);
                UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
                QueryUserTerminalInfoResult.Data info = infos.get(i);
                userTerminalDefault.setInfo(info);
                // migrate icons stored by an older version
                if (migrateOldIcons) {
                    String oldValue = sharedPreferences.getString(terminal.userterminalid + "icon", null);
                    if (oldValue != null) {
                        userTerminalDefault.setIconPath(oldValue);
                    }
                    oldValue = sharedPreferences.getString(data.userid + terminal.terminalid + "header", null);
                    if (oldValue != null) {
                        userTerminalDefault.setHeader(oldValue);
                    }
                }
            }
            sharedPreferences.edit().remove("old").apply();
        }
    }

    /**
     * Ensures ICON_PATH exists and reads the server IP from the saved address file. It then
     * downloads an icon for each terminal that has no stored path or whose stored file is missing,
     * and skips terminals whose file exists.
     */
    private void getImagesFromNet(List<TerminallistResult.Terminal> terminals, String userKey) {

        File file = new File(Constants.ICON_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        String ip = new SocketAddressSwitcher(getFilesDir() + File.separator + ServerConfig.FILE_NAME).getServerAddress().ip;

        for (TerminallistResult.Terminal terminal : terminals) {

            UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
            String path = userTerminalDefault.getIconPath();

            if (path == null) {
                // A new terminal gets a random file name, while a stored but missing path is
                // reused so the saved value stays valid.
                String filePath = Constants.ICON_PATH + File.separator + UUID.randomUUID().toString() + ".png";
                loadPic(userKey, terminal.terminalid, terminal.userterminalid, filePath, ip, userTerminalDefault);
            } else {
                File headerFile = new File(path);
                if (!headerFile.exists()) {
                    loadPic(userKey, terminal.terminalid, terminal.userterminalid, path, ip, userTerminalDefault);
                }
            }
        }
    }

    /**
     * Runs LoadPicCommand synchronously and records the outcome. Status 200 stores filePath, -1
     * picks a bundled default icon, and any other status leaves the stored path unchanged.
     */
    private void loadPic(String userKey, String terminalId, String userterminalid, String filePath, String ip, UserTerminalDefault userTerminalDefault) {

        int status = new LoadPicCommand(userKey, userterminalid, filePath, ip).execute();
        switch (status) {
            case -1:
                // download failed: fall back to a default icon
                int gender = userTerminalDefault.getInfo().gender;
                String imei = new TerminalDefault(terminalId).getConfig().imei;
                // Pet devices use an icon chosen by pettype. For old-man and regular devices,
                // gender 1 picks the boy icon, 2 the girl icon, and anything else the default.
                if (AppDefault.isPetCid(imei)) {
                    userTerminalDefault.setIconPath(ImageUtils.getPetHeaderPath(this, userTerminalDefault.getInfo().pettype));
                } else if (AppDefault.isOldManCid(imei)) {

                    if (gender == 1)
                        userTerminalDefault.setIconPath(AppDefault.getBoyIconPathOldMan(this));
                    else if (gender == 2)
                        userTerminalDefault.setIconPath(AppDefault.getGirlIconPathOldMan(this));
                    else
                        userTerminalDefault.setIconPath(AppDefault.getDefaultIconPathOldMan(this));
                } else {
                    if (gender == 1)
                        userTerminalDefault.setIconPath(AppDefault.getBoyIconPath(this));
                    else if (gender == 2)
                        userTerminalDefault.setIconPath(AppDefault.getGirlIconPath(this));
                    else
                        userTerminalDefault.setIconPath(AppDefault.getDefaultIconPath(this));
                }
                break;
            case 200:
                userTerminalDefault.setIconPath(filePath);
                break;
        }
    }

    /**
     * Chains the startup requests on one MultiRequest. Each onResponse parses the reply for the
     * current step, throws on a nonzero code, and queues the next request with newRequest, and the
     * chain stops where nothing is queued. The order is login, terminal list, info for all
     * terminals at once, then one config request per terminal.
     */
    static class FirstRequest extends MultiRequest {

        private static final int STEP_TERMINALCONFIG = 4;
        private static final int STEP_TERMINALINFO = 3;
        private static final int STEP_TERMINALLIST = 2;
        private static final int STEP_LOGIN = 1;
        /**
         * Starts at login because the constructor queues the login request.
         */
        private int step = STEP_LOGIN;

        public FirstRequest(String username, String password, String country) {

            String loginParams = GsonFactory.newInstance().toJson(new LoginParams(username, password, country));
            newRequest(loginParams);
        }

        public LoginResult loginResult;
        public TerminallistResult terminallistResult;
        public QueryUserTerminalInfoResult terminalInfoResult;
        public TerminalConfigResult[] configs;
        private int index;

        @Override
        protected void onResponse(String jsonString) {

            Gson gson = GsonFactory.newInstance();

            switch (step) {
                case STEP_LOGIN:
                    loginResult = gson.fromJson(jsonString, LoginResult.class);
                    if (loginResult.code != 0) {
                        throw new RuntimeException();
                    }
                    new AppDefault().setVideouserid(loginResult.result.videouserid);
                    step = STEP_TERMINALLIST;
                    // The userkey and userid from login authorize every later request.
                    String terminalListParams = gson.toJson(new TerminalListParams(loginResult.result.userkey, loginResult.result.userid));
                    newRequest(terminalListParams);
                    break;
                case STEP_TERMINALLIST:
                    terminallistResult = gson.fromJson(jsonString, TerminallistResult.class);
                    if (terminallistResult.code != 0) {
                        throw new RuntimeException();
                    }
                    // An empty list queues nothing more, which ends the chain here with
                    // terminalInfoResult and configs still null.
                    if (terminallistResult.result.size() == 0) {
                        break;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (TerminallistResult.Terminal terminal : terminallistResult.result) {
                        builder.append(terminal.userterminalid).append(",");
                    }
                    // Drops the trailing comma: ids "a" and "b" give "a,b," and then "a,b".
                    builder.deleteCharAt(builder.length() - 1);
                    step = STEP_TERMINALINFO;
                    String userTerminalInfosParams = gson.toJson(new QueryUserTerminalInfoParams(loginResult.result.userkey, builder.toString()));
                    newRequest(userTerminalInfosParams);
                    break;
                case STEP_TERMINALINFO:
                    terminalInfoResult = gson.fromJson(jsonString, QueryUserTerminalInfoResult.class);
                    if (terminalInfoResult.code != 0) {
                        throw new RuntimeException();
                    }
                    // The display names come from the first info entry only.
                    SBMainActivity.displayName = terminalInfoResult.result.get(0).relation;
                    SBMainActivity.peerDisplayName = terminalInfoResult.result.get(0).name;
                    step = STEP_TERMINALCONFIG;
                    // Sized to the terminal list so that configs[i] lines up with terminal i.
                    configs = new TerminalConfigResult[terminallistResult.result.size()];
                    String terminalId = terminallistResult.result.get(0).terminalid;
                    String terminalConfigParams = gson.toJson(new TerminalConfigParams(loginResult.result.userkey, terminalId));
                    newRequest(terminalConfigParams);
                    break;
                case STEP_TERMINALCONFIG:
                    configs[index] = gson.fromJson(jsonString, TerminalConfigResult.class);
                    if (configs[index].code != 0) {
                        throw new RuntimeException();
                    }
                    // With three terminals, the responses fill configs[0] to configs[2]. After the
                    // third, index is 3, which equals configs.length, so no request follows.
                    index++;
                    // request the next terminal's config until all are loaded
                    if (index != configs.length) {
                        String nextTerminalId = terminallistResult.result.get(index).terminalid;
                        String nextConfigParams = gson.toJson(new TerminalConfigParams(loginResult.result.userkey, nextTerminalId));
                        newRequest(nextConfigParams);
                    }
                    break;
            }
        }
    }
}
