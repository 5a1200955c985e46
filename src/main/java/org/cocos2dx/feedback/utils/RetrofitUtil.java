/*
 * Lazily builds one shared Retrofit client with a Gson converter and hands out service
 * implementations from it, so every service shares a single base URL.
 */
package org.cocos2dx.feedback.utils;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

public class RetrofitUtil {
    private static RetrofitUtil instance;
    private Retrofit mRetrofit;
    private RetrofitUtil(String base_url){
        mRetrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(GsonConverterFactory.create())//添加Gson转换器
                .build();
    }
    /**
     * Only the first call's base_url counts: getInstance(a) followed by getInstance(b) returns the
     * client for a both times.
     */
    public static RetrofitUtil getInstance(String base_url){
        if (instance==null){
            synchronized (RetrofitUtil.class){
                if (instance==null){
                    instance=new RetrofitUtil(base_url);
                }
            }
        }
        return instance;
    }
    public <T> T create(Class<T> bean){
        return mRetrofit.create(bean);
    }


}
