package com.selravan.kids.mvp.terminalinfo;

import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

/**
 * The watch profile screen. Both calls end any progress the screen shows.
 */
public interface ITerminalInfoView {
    void showTerminalInfo(QueryUserTerminalInfoResult.Data info);

    void showToast(String msg);
}
