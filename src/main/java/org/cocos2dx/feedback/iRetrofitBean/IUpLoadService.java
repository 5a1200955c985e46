package org.cocos2dx.feedback.iRetrofitBean;

import java.util.List;

import org.cocos2dx.feedback.model.KeFuInfo;
import org.cocos2dx.feedback.model.MessageUpLoad;
import org.cocos2dx.feedback.model.ReportUpLoad;
import org.cocos2dx.feedback.utils.Constants;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Every call is a GET, so all fields, content included, travel URL-encoded in the query string.
 * The Content-Type header is sent even with no body. postReportForCode takes the same parameters
 * as postReport, but its response is parsed as KeFuInfo.
 */
public interface IUpLoadService {
    //反馈接口
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @GET("WS/CustomerInterface.ashx")
    Call<MessageUpLoad> postMessage(@Query("action")String action,
                                    @Query(Constants.USERID) int userid,
                                    @Query(Constants.SIGNATURE) String signature,
                                    @Query("time")String time,
                                    @Query("contact") String contact,
                                    @Query("typeid")int typeid,
                                    @Query("content")String content);


    //举报接口
    @Headers({"Content-Type: application/json","Accept: application/json"})
    @GET("WS/CustomerInterface.ashx")
    Call<ReportUpLoad> postReport(@Query("action")String action,
                                  @Query(Constants.USERID) int userid,
                                  @Query(Constants.SIGNATURE) String signature,
                                  @Query("time")String time,
                                  @Query("gameid")int gameid,
                                  @Query("typeid")int typeid,
                                  @Query("content")String content);


    //获取历史反馈接口
    @GET("WS/CustomerInterface.ashx")
    Call<List<MessageUpLoad>> getMessage(@Query("action")String action,
                                         @Query(Constants.USERID)int userid);



    //获取历史举报接口
    @GET("WS/CustomerInterface.ashx")
    Call<List<ReportUpLoad>> getReport(@Query("action")String action,
                                       @Query(Constants.USERID)int userid);

    //举报接口，响应按KeFuInfo解析
    @GET("WS/CustomerInterface.ashx")
    @Headers({"Content-Type: application/json","Accept: application/json"})
    Call<KeFuInfo> postReportForCode(@Query("action") String action,
                                  @Query(Constants.USERID) int userid,
                                  @Query(Constants.SIGNATURE) String signature,
                                  @Query("time") String time,
                                  @Query("gameid") int gameid,
                                  @Query("typeid") int typeid,
                                  @Query("content") String content);
}
