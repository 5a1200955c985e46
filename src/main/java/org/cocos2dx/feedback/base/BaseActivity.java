/*
 * Stores the activity as mContext, then calls findView and then initialize once in onCreate after
 * super.onCreate, so both hooks can already use mContext.
 */
package org.cocos2dx.feedback.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity implements IBaseExtend {
    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        findView();
        initialize();

    }
}
