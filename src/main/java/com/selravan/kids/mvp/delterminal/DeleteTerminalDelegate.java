package com.selravan.kids.mvp.delterminal;

import com.selravan.kids.network.socket.response.TerminallistResult;

import java.util.List;

/**
 * Removing a watch from the user's list, including handing the admin role over first when
 * others follow the watch.
 */
public interface DeleteTerminalDelegate {
    void setTerminals(List<TerminallistResult.Terminal> terminals);

    /**
     * Refreshes the follower lists of every watch the user administers.
     */
    void getAllWatchers();

    void getWatchers(String terminalid);

    void doDelete(TerminallistResult.Terminal terminal, String terminalName, String imei);

    void onStop();
}
