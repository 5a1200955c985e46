/*
 * Shows the user's past feedback messages as an expandable list inside the frame of
 * FeedBackMessage. onStart reads the user id and base URL from the fragment arguments, creates the
 * main-thread handler and then starts a worker thread that fetches the history. For a null or
 * empty reply the handler shows the empty-state text; otherwise it passes the list to initMsgData,
 * which binds one group per message with a single detail child under it. The message tab and the
 * back title both pop the MESSAGE back-stack entry to return to the form.
 */
package org.cocos2dx.feedback.feedbacktest;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.cocos2dx.feedback.iRetrofitBean.IUpLoadService;
import org.cocos2dx.feedback.model.MessageUpLoad;
import org.cocos2dx.feedback.utils.Constants;
import org.cocos2dx.feedback.utils.RetrofitUtil;
import org.cynelin.psdqp.R;

import retrofit2.Call;
import retrofit2.Response;

public class FeedBackMsgHis extends Fragment {
    /**
     * Set in onAttach and used to inflate the adapter's rows.
     */
    private Context mContext;
    private ExpandableListView mMsgLv;
    /**
     * Keep 0 and null when the fragment has no arguments; FeedBackMessage supplies both when it
     * adds this fragment.
     */
    private int userid;
    private LinearLayout mMsg;
    private TextView mTitleBack;
    private TextView mTx_Msg_Line2;
    private TextView mNullData;
    private LinearLayout mMsg_lv;
    private String base_url;
    private Handler mhandler;
    private TextView mTx_Msg_His;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable  Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.his_message_feedback, null);

        mMsgLv = (ExpandableListView) view.findViewById(R.id.listview_msg_his);
        mMsg = (LinearLayout) view.findViewById(R.id.liner_message);
        mMsg_lv = (LinearLayout) view.findViewById(R.id.liner_msg_his_lv);
        mTitleBack=(TextView) view.findViewById(R.id.title_back);
        mTx_Msg_Line2=(TextView) view.findViewById(R.id.tx_msg_line2);
        mNullData=(TextView) view.findViewById(R.id.tv_msg_his_null);
        mTx_Msg_His=(TextView) view.findViewById(R.id.tx_msg_his);
        mTx_Msg_Line2.setBackgroundColor(getResources().getColor(R.color.back_green));
        mTx_Msg_His.setTextColor(getResources().getColor(R.color.back_green));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        if (bundle!=null){
            userid = bundle.getInt(Constants.USERID);
            base_url = bundle.getString(Constants.KEFUBASEURL);
        }
        // The handler must exist before the worker thread posts its result.
        getData();
        // Runs on every onStart, so coming back to the fragment reloads the history.
        initData(userid,base_url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both listeners pop every entry up to and including MESSAGE, the name FeedBackMessage
        // used when it added this fragment, which brings the form back. Setting them again on each
        // resume replaces the earlier listener instead of adding another.
        mMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack("MESSAGE",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack("MESSAGE",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    private void getData() {
        // msg.what is not checked: both the normal reply and the empty I/O-error message arrive
        // here, and only obj decides between the empty-state text and the list.
        mhandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                List<MessageUpLoad> mList= (List<MessageUpLoad>) msg.obj;
                if (mList==null||mList.size()==0){
                    mNullData.setVisibility(View.VISIBLE);
                    mMsg_lv.setVisibility(View.GONE);
                }else{
                    mNullData.setVisibility(View.GONE);
                    mMsg_lv.setVisibility(View.VISIBLE);
                    initMsgData(mList);
                }
            }
        };
    }

    /**
     * Blocking request on a worker thread. On an I/O error an empty message is posted, which shows
     * the empty-state text.
     */
    private void initData(final int id, String base_url) {
        RetrofitUtil retrofit = RetrofitUtil.getInstance(base_url);
        final IUpLoadService iService = retrofit.create(IUpLoadService.class);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<List<MessageUpLoad>> message = iService.getMessage(Constants.ACTION_GETMESSAGE,id);
                try {
                    Response<List<MessageUpLoad>> response = message.execute();
                    // body() is null for an HTTP error status, which the handler shows as an empty
                    // history.
                    List<MessageUpLoad> mList = response.body();
                    Message message1 = Message.obtain();
                    message1.obj=mList;
                    mhandler.sendMessage(message1);
                } catch (IOException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void initMsgData(final List<MessageUpLoad> msgHisListData) {
        mMsgLv.setAdapter(new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                // One group per message in server order; the adapter keeps this list, so a reload
                // builds a new adapter instead of changing this one.
                return msgHisListData.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Each message has one child, the detail row, so childPosition is always 0 and
                // getChild returns a fixed placeholder.
                return 1;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return msgHisListData.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return 1;
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                // Ids are plain positions, so they do not stay stable across reloads.
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                ViewHolederGroup holeder;
                // Reuses a recycled row through its holder tag and inflates and looks up views
                // only for a new row; getChildView follows the same pattern.
                if (convertView==null){
                    holeder=new ViewHolederGroup();
                    convertView= LayoutInflater.from(mContext).inflate(R.layout.lv_msg_his_group,null);
                    holeder.time=(TextView)convertView.findViewById(R.id.tv_time);
                    holeder.content=(TextView)convertView.findViewById(R.id.tv_content);
                    convertView.setTag(holeder);
                }else{
                    holeder= (ViewHolederGroup) convertView.getTag();
                }
                holeder.time.setText(msgHisListData.get(groupPosition).getFeedbackDate());
                holeder.content.setText(msgHisListData.get(groupPosition).getFeedbackContent());

                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                ViewHolederChrild holeder;
                if (convertView==null){
                    holeder=new ViewHolederChrild();
                    convertView= LayoutInflater.from(mContext).inflate(R.layout.lv_msg_his,null);
                    holeder.time=(TextView)convertView.findViewById(R.id.tx_msg_time);
                    holeder.accuseId=(TextView)convertView.findViewById(R.id.tx_msg_feedbackId);
                    holeder.contact=(TextView)convertView.findViewById(R.id.tx_msg_contact);
                    holeder.typeid=(TextView)convertView.findViewById(R.id.tx_msg_typeid);
                    holeder.content=(TextView)convertView.findViewById(R.id.tx_msg_content);
                    holeder.dealermark=(TextView)convertView.findViewById(R.id.tx_msg_dealermark);

                    convertView.setTag(holeder);
                }else{
                    holeder= (ViewHolederChrild) convertView.getTag();
                }
                // childPosition is always 0 here, so this number always shows as 1.
                int num = childPosition+1;
                holeder.accuseId.setText(""+num);
                holeder.time.setText(msgHisListData.get(groupPosition).getFeedbackDate());
                // Concatenating with an empty string yields a String even for a non-string field;
                // a null field shows as the word null.
                holeder.contact.setText(""+msgHisListData.get(groupPosition).getContact());
                holeder.typeid.setText(""+msgHisListData.get(groupPosition).getTypeName());
                holeder.content.setText(""+msgHisListData.get(groupPosition).getFeedbackContent());
                holeder.dealermark.setText(""+msgHisListData.get(groupPosition).getRevertContent());

                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Children cannot be selected; tapping a group only expands or collapses it.
                return false;
            }
        });
    }

}
