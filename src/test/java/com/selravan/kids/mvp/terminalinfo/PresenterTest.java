/*
 * Drives Presenter with a hand-written model and view. Attaching the view makes the presenter
 * fetch the record, and the model answers with a fresh copy holding the stored name. The test then
 * edits that very shown object and saves it while the model refuses. The last toast must carry the
 * refusal text unchanged, and the last record shown must hold the stored name. Since the edited
 * object now holds the new name, that last record has to be a fresh copy from the model and not
 * the edited one.
 */
package com.selravan.kids.mvp.terminalinfo;

import static org.junit.Assert.assertEquals;

import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.standin.StandInRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen edits the shown record in place before saving it; when the server refuses the save,
 * the user sees the server's reason and the record as the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class)
public class PresenterTest {

    @Test
    public void aRefusedSaveShowsTheServerReasonAndTheStoredRecord() {
        ServerModel server = new ServerModel("Tom");
        Screen screen = new Screen();
        Presenter presenter = new Presenter("ut1", RuntimeEnvironment.getApplication(), server);
        // Attaching triggers the first fetch, so shown already holds one record before the edit.
        presenter.attachView(screen);

        server.refusal = "设置失败:5-name in use";
        QueryUserTerminalInfoResult.Data edited = screen.shown.get(0);
        // The shown record itself is changed, as the screen does, so showing this object again
        // would show the edit.
        edited.name = "Jerry";
        presenter.updateTerminalInfo(edited);

        assertEquals("设置失败:5-name in use", screen.toasts.get(screen.toasts.size() - 1));
        assertEquals("Tom", screen.shown.get(screen.shown.size() - 1).name);
    }

    private static QueryUserTerminalInfoResult.Data record(String name) {
        QueryUserTerminalInfoResult.Data data = new QueryUserTerminalInfoResult.Data();
        data.name = name;
        data.relation = "";
        data.mobile = "";
        data.birthday = "";
        return data;
    }

    /** Answers like TerminalInfoModel does: a fresh copy of the stored record, or a refusal with its text. */
    private static class ServerModel implements ITerminalInfoModel {
        /**
         * The name put into every record the model hands out.
         */
        final String storedName;
        String refusal;

        ServerModel(String storedName) {
            this.storedName = storedName;
        }

        @Override
        public void getTerminalInfo(String userkey, String userterminalid, TerminalInfoHandler handler) {
            // A new record on each call, so edits to an earlier record never reach it.
            handler.getTerminalInfoSuccess(record(storedName));
        }

        @Override
        public void setTerminalInfo(String userKey, String userterminalid, QueryUserTerminalInfoResult.Data info, TerminalInfoHandler handler) {
            // Refuses every save with the text the test set; the record passed in is not looked
            // at.
            handler.setTerminalInfoFailed(refusal);
        }

        @Override
        public void onStop() {
        }
    }

    private static class Screen implements ITerminalInfoView {
        /**
         * Every record shown, in order; the last one is what the user sees.
         */
        final List<QueryUserTerminalInfoResult.Data> shown = new ArrayList<>();
        final List<String> toasts = new ArrayList<>();

        @Override
        public void showTerminalInfo(QueryUserTerminalInfoResult.Data info) {
            shown.add(info);
        }

        @Override
        public void showToast(String msg) {
            toasts.add(msg);
        }
    }
}
