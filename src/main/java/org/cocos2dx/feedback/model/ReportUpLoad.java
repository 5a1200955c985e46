/*
 * One report record as returned by postReport and by the getReport history list: target game,
 * report type id and name, content, time and DealerMark. Implements Serializable, so every field
 * type must stay serializable; all of them are String or int.
 */
package org.cocos2dx.feedback.model;

import java.io.Serializable;

/**
 * 图例：
 * signature 签名
 *  userid  玩家id
 *  Typeid      举报类型ID
 *  TypeName      举报类型
 *  Content  举报内容
 */
public class ReportUpLoad implements Serializable{
    private int  userid;

    private String signature;

    /**
     * Kept as the server's string and never parsed as a date here.
     */
    private String AccuseTime;

    /**
     * Sent to the server under the query key gameid, but read back from the JSON key TarGameID.
     */
    private int TarGameID;

    private String TypeName;

    private int Typeid;

    /**
     * Has no accessors and is not printed by toString; only reflective parsing sets it.
     */
    private String action;

    private String Content;

    private String DealerMark;


    public int getTypeid() {
        return Typeid;
    }

    public void setTypeid(int typeid) {
        Typeid = typeid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAccuseTime() {
        return AccuseTime;
    }

    public void setAccuseTime(String accuseTime) {
        AccuseTime = accuseTime;
    }

    public int getTarGameID() {
        return TarGameID;
    }

    public void setTarGameID(int tarGameID) {
        TarGameID = tarGameID;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getDealerMark() {
        return DealerMark;
    }

    public void setDealerMark(String dealerMark) {
        DealerMark = dealerMark;
    }

    /**
     * Unlike MessageUpLoad this prints userid and signature; Typeid is wrapped in quotes even
     * though it is an int, e.g. Typeid='3'.
     */
    @Override
    public String toString() {
        return "ReportUpLoad{" +
                "userid=" + userid +
                ", signature='" + signature + '\'' +
                ", AccuseTime='" + AccuseTime + '\'' +
                ", TarGameID=" + TarGameID +
                ", Typeid='" + Typeid + '\'' +
                ", TypeName='" + TypeName + '\'' +
                ", Content='" + Content + '\'' +
                ", DealerMark='" + DealerMark + '\'' +
                '}';
    }
}
