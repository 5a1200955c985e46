/*
 * Feeds a ListView of numbered rows from one of two lists: hot questions when a hot list is given,
 * otherwise question categories. getCount, getItem and getView each test mHotList for null to pick
 * the list. Each row's text color follows its item's isClicked flag, so toggling that flag and
 * calling notifyDataSetChanged moves the highlight.
 */
package org.cocos2dx.feedback.utils.customView.myListView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.cocos2dx.feedback.model.FeedBackBeanHot;
import org.cocos2dx.feedback.model.FeedBackBeanMain;
import org.cynelin.psdqp.R;

/**
 * 二级分类list的adapter
 */
public class ChildAdapter extends BaseAdapter {


    private List<FeedBackBeanHot> mHotList;
    private List<FeedBackBeanMain> mMainList;
    private Context mContext;

    public ChildAdapter(Context context, List<FeedBackBeanHot> listHot, List<FeedBackBeanMain> listMain) {
        if (mHotList != null) {
            mHotList.clear();
        }
        if (mMainList != null) {
            mMainList.clear();
        }
        // Keeps the caller's list objects, not copies, so later changes to them show after
        // notifyDataSetChanged.
        this.mHotList = listHot;
        this.mMainList = listMain;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The hot list wins whenever it is non-null. With neither list (a main menu that failed to
        // load) there are no rows.
        return mHotList == null ? (mMainList == null ? 0 : mMainList.size()) : mHotList.size();
    }

    @Override
    public Object getItem(int position) {
        // With both lists null getCount is 0, so ListView never asks for an item.
        return mHotList == null ? mMainList.get(position) : mHotList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // Inflates a row only when ListView has none to recycle and caches its TextView in the
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.lv_item_child, null);
            childViewHolder.data = (TextView) convertView.findViewById(R.id.tv_hot);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Rows are numbered from 1: position 0 with title Login shows 1.Login.
        int incrementPosi = position + 1;
        if (mHotList == null) {
            childViewHolder.data.setText(incrementPosi + "." + mMainList.get(position).getTypeName());
            // Both branches set the color because a recycled row still carries the color of the
            // item it showed before.
            if (mMainList.get(position).isClicked()) {
                childViewHolder.data.setTextColor(ContextCompat.getColor(mContext, R.color.text_activtied));
            } else {
                childViewHolder.data.setTextColor(ContextCompat.getColor(mContext, R.color.textColor));
            }
        } else {
            childViewHolder.data.setText(incrementPosi + "." + mHotList.get(position).getIssueTitle());
            if (mHotList.get(position).isClicked()) {
                childViewHolder.data.setTextColor(ContextCompat.getColor(mContext, R.color.text_activtied));
            } else {
                childViewHolder.data.setTextColor(ContextCompat.getColor(mContext, R.color.textColor));
            }
        }
        return convertView;

    }

    public static final class ChildViewHolder {
        private TextView data;

    }

}
