/*
 * Plain row object for one stored chat message, built from getters and setters that do no checks.
 * Equality and hashing rest only on msgId, so two instances with different times, bodies or
 * statuses still count as the same message if their ids match. A message with a null msgId equals
 * only other messages with a null msgId.
 */
package com.talrivan.message.core;

/**
 * Description: 数据库里保存的消息 (ActionMessage 的存储形式), 枚举按 ordinal 保存
 */
public class AMessage {

    // 自增主键
    private int id;
    private int playId;
    private long msgTime;
    private String msgId;
    private int direct;
    private String fromId;
    private int islistened;
    private long length;
    private String msgbody;
    private int msgtype;
    // 聊天类型
    private int type;
    /**
     * Like direct, islistened and whoSay, this flag is held as an int, not a boolean, so any value
     * written by the storage side is kept as is.
     */
    private int orignalImage;
    private String ownerId;
    private int whoSay;
    private String size;
    private String toId;
    private int status;

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public int getIslistened() {
        return islistened;
    }

    public void setIslistened(int islistened) {
        this.islistened = islistened;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getMsgbody() {
        return msgbody;
    }

    public void setMsgbody(String msgbody) {
        this.msgbody = msgbody;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrignalImage() {
        return orignalImage;
    }

    public void setOrignalImage(int orignalImage) {
        this.orignalImage = orignalImage;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getWhoSay() {
        return whoSay;
    }

    public void setWhoSay(int whoSay) {
        this.whoSay = whoSay;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Same message when the msgId is the same, as in ActionMessage, so a list can remove the copy
     * made by ActionMessage.tranformToAMessage.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without its own null check,
        // and an instance of a subclass can compare equal.
        if (!(o instanceof AMessage)) {
            return false;
        }
        // Example: ids "a" and "a" are equal, null and null are equal, and null and "a" are not.
        String otherId = ((AMessage) o).getMsgId();
        return msgId == null ? otherId == null : msgId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // A null msgId hashes to 0, matching equals, which treats all null-id messages as one
        // value; the same id always gives the same hash.
        return msgId == null ? 0 : msgId.hashCode();
    }
}
