/*
 * String keys and values shared by the Retrofit interfaces and the feedback screens: action names,
 * request paths, file names and the query parameter names for user id and signature.
 */
package org.cocos2dx.feedback.utils;

public class Constants {


    /**
     * 反馈Action
     */
    public static final String ACTION_MESSAGE = "LeavingMessage";
    public static final String ACTION_REPORT = "Report";
    public static final String ACTION_GETMESSAGE = "GetMessage";
    public static final String ACTION_GETREPORT = "GetReport";
    public static final String ACTION_GETQUESTION = "GetQuestionList";



    public static final String MAIN_MENU = "WS/CustomerInterface.ashx?action=GetQuestionType";
    /**
     * Ends in typeId= so a category id can be appended, e.g. typeId=5.
     */
    public static final String CHILD_QUESTIONS = "WS/CustomerInterface.ashx?action=GetQuestionList&typeId=";
    /**
     * Absolute, so it does not depend on the Retrofit base URL.
     */
    public static final String  HOT_QUESTIONS= "http://www.feedback.example/WS/CustomerInterface.ashx?action=GetQuestionList&hot=1";


    public static final String IMG_NAME = "downIcon.png";
    public static final String APP_IMAGE_DIR = "kuyouqipai/img/";

    public static final String QUERRY_QESITON = "WS/CustomerInterface.ashx?action=GetQuestionList&title=";


    public static final int JPUSH_TAG = 1;


    public static final String KEFUBASEURL = "kefu_base_url";
    public static final String IMG_URL = "url";


    public static final String SIGNATURE = "signature";

    public static final String USERID = "userid";
}
