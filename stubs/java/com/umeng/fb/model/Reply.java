// Stand-in for Umeng feedback's Reply, which no registry serves: one message of the feedback
// conversation, written by the user ("user_reply") or by the developer ("dev_reply").
package com.umeng.fb.model;

public class Reply {

    public String content;
    public String type;

    Reply(String content, String type) {
        this.content = content;
        this.type = type;
    }
}
