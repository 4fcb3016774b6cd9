package com.selravan.kids.mvp.terminalinfo;

import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

/**
 * Reads and writes the profile a user keeps for one watch (keyed by userterminalid).
 */
public interface ITerminalInfoModel {
    void getTerminalInfo(String userkey, String userterminalid, TerminalInfoHandler handler);

    void setTerminalInfo(String userKey, String userterminalid, QueryUserTerminalInfoResult.Data info, TerminalInfoHandler handler);

    void onStop();
}
