package com.selravan.kids.mvp.terminalinfo;

import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

/**
 * Replies of the profile requests. A failure message is empty when the server was not reached,
 * and carries the server's code and text otherwise.
 */
public interface TerminalInfoHandler {
    void getTerminalInfoSuccess(QueryUserTerminalInfoResult.Data info);

    void getTerminalInfoFailed(String msg);

    void setTerminalInfoSuccess();

    void setTerminalInfoFailed(String msg);
}
