/*
 * One feedback record, with the contact, category name, content and date the player sent plus the
 * field RevertContent, as returned by postMessage and by the getMessage history list. Field names
 * must match the JSON keys, including their capital letters.
 */
package org.cocos2dx.feedback.model;

import java.io.Serializable;

/**
 * 图例：
 * signature 签名
 *  userid  玩家id
 *  Contact  玩家联系方式
 *  FeedbackContent  反馈内容
 */
public class MessageUpLoad implements Serializable{
    /**
     * Like userid, this is not printed by toString.
     */
    private String signature;

    private String Contact;

    private String TypeName;

    private String FeedbackContent;

    /**
     * Kept as the raw string from the server; nothing here parses it as a date.
     */
    private String FeedbackDate;

    private String RevertContent;

    /**
     * Has no getter or setter, so only reflective parsing such as Gson ever sets it.
     */
    private int userid;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getFeedbackContent() {
        return FeedbackContent;
    }

    public void setFeedbackContent(String feedbackContent) {
        FeedbackContent = feedbackContent;
    }

    public String getFeedbackDate() {
        return FeedbackDate;
    }

    public void setFeedbackDate(String feedbackDate) {
        FeedbackDate = feedbackDate;
    }

    public String getRevertContent() {
        return RevertContent;
    }

    public void setRevertContent(String revertContent) {
        RevertContent = revertContent;
    }

    /**
     * Leaves out signature and userid.
     */
    @Override
    public String toString() {
        return "MessageUpLoad{" +
                "Contact='" + Contact + '\'' +
                ", TypeName='" + TypeName + '\'' +
                ", FeedbackContent='" + FeedbackContent + '\'' +
                ", FeedbackDate='" + FeedbackDate + '\'' +
                ", RevertContent='" + RevertContent + '\'' +
                '}';
    }
}
