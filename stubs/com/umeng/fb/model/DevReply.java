// Stand-in for the Umeng feedback SDK: DevReply (a stand-in; a reply from the developer side).
// The constructor is not public: the app builds one by reflection with five Strings, tests use
// Conversation.addDevReply.
package com.umeng.fb.model;

public class DevReply extends Reply {
    private final String appkey;
    private final String userid;
    private final String feedbackId;
    private final String userName;

    DevReply(String content, String appkey, String userid, String feedbackId, String userName) {
        super(content);
        this.appkey = appkey;
        this.userid = userid;
        this.feedbackId = feedbackId;
        this.userName = userName;
    }

    public String getAppkey() { return appkey; }
    public String getUserid() { return userid; }
    public String getFeedbackId() { return feedbackId; }
    public String getUserName() { return userName; }
}
