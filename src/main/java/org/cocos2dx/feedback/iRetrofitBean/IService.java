/*
 * Declares the Retrofit GET endpoints behind the feedback help screens: hot questions, question
 * categories, the questions of one category, a title search, raw image download and
 * customer-service info. Each method only builds a Call, which the caller runs with execute or
 * enqueue. Relative paths resolve against the base URL of the Retrofit instance that creates the
 * interface.
 */
package org.cocos2dx.feedback.iRetrofitBean;

import java.util.List;

import okhttp3.ResponseBody;

import org.cocos2dx.feedback.model.FeedBackBeanHot;
import org.cocos2dx.feedback.model.FeedBackBeanMain;
import org.cocos2dx.feedback.model.KeFuInfo;
import org.cocos2dx.feedback.utils.Constants;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IService {

    //热门问题的接口
    @GET("WS/CustomerInterface.ashx?action=GetQuestionList&hot=1")
    Call<List<FeedBackBeanHot>> getHot();


    //问题主类接口
    @GET(Constants.MAIN_MENU)
    Call<List<FeedBackBeanMain>> getMain();


    //问题主类 子类接口（热门散发）
    @GET("WS/CustomerInterface.ashx")
    Call<List<FeedBackBeanHot>> getChildQuest(@Query("action") String what,
                                         @Query("typeId") int typeId);

    /**
     * Sends the category id under the lowercase key typeid, whereas getChildQuest sends it as
     * typeId.
     */
    @GET("WS/CustomerInterface.ashx")
    Call<List<FeedBackBeanMain>> getQuestionTpye(@Query("action") String what,
                                                 @Query("typeid") int typeid);

    //请求图片Url
    @GET
    @Streaming
    Call<ResponseBody> downloadImg(@Url String url);

    //用户输入问题查询接口
    @GET("WS/CustomerInterface.ashx")
    Call<List<FeedBackBeanHot>> getQuestion(@Query("action") String action,
                                            @Query("title") String title);


    //获取客服信息接口
    @GET("WS/CustomerInterface.ashx?action=GetKeFu")
    Call<KeFuInfo> getKeFu();
}
