/*
 * Fragment that lists the current user's past reports in an expandable list, opened from
 * FeedBackReport with the user id and base URL as arguments. onStart creates mhandler and then
 * starts initData, whose worker thread fetches the reports and posts them back; the handler shows
 * either the empty-data text or the list built by initRepData. Each group row shows a report's
 * time and content, and its single child shows the full details. Both back controls pop the back
 * stack through the "REPORT" entry, returning to the report form.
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
import org.cocos2dx.feedback.model.ReportUpLoad;
import org.cocos2dx.feedback.utils.Constants;
import org.cocos2dx.feedback.utils.RetrofitUtil;
import org.cynelin.psdqp.R;

import retrofit2.Call;
import retrofit2.Response;

public class FeedBackReportHis extends Fragment {

    private ExpandableListView mRepLv;
    private LinearLayout mRep;
    private LinearLayout mRep_lv;
    private TextView mNullData;
    private Handler mhandler;
    private TextView mTx_Rep_Line2;
    private TextView mTx_Rep_His;
    /**
     * Context saved in onAttach, used by the adapter to inflate rows.
     */
    private Context mContext;
    private TextView mTitleBack;
    private String base_url;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.his_report_feedback, null);
        mRepLv = (ExpandableListView) view.findViewById(R.id.listview_rep_his);
        mRep = (LinearLayout) view.findViewById(R.id.liner_report);
        mRep_lv = (LinearLayout) view.findViewById(R.id.liner_rep_his_lv);
        mTitleBack = (TextView) view.findViewById(R.id.title_back);
        mNullData = (TextView) view.findViewById(R.id.tv_rep_his_null);
        mTx_Rep_Line2 = (TextView) view.findViewById(R.id.tx_rep_line2);
        mTx_Rep_His = (TextView)view.findViewById(R.id.tx_rep_his);
        mTx_Rep_Line2.setBackgroundColor(getResources().getColor(R.color.back_green));
        mTx_Rep_His.setTextColor(getResources().getColor(R.color.back_green));


        return view;

    }
    /**
     * User id from the arguments; initData queries with it and each child row displays it.
     */
    private int userid;

    @Override
    public void onStart() {
        super.onStart();
        Bundle data = getArguments();
        // Without arguments the fields keep their earlier values, which on the first start are 0
        // and null.
        if (data != null) {
            userid = data.getInt(Constants.USERID);
            base_url = data.getString(Constants.KEFUBASEURL);
        }

        // getData must run first so that mhandler exists before the worker thread posts to it;
        // both run on every start, so the list reloads each time the fragment starts.
        getData();
        initData(userid,base_url);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // POP_BACK_STACK_INCLUSIVE also removes the "REPORT" entry itself, undoing the
                // transaction that added this fragment.
                getFragmentManager().popBackStack("REPORT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack("REPORT",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    /**
     * Creates the handler that switches between the empty text and the list; it ignores msg.what,
     * so both the data message and the empty failure message are handled here.
     */
    private void getData() {
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<ReportUpLoad> mList = (List<ReportUpLoad>) msg.obj;
                // A null obj comes from the IOException path or from a null response body.
                if (mList == null || mList.size() == 0) {
                    mNullData.setVisibility(View.VISIBLE);
                    mRep_lv.setVisibility(View.GONE);
                } else {
                    mNullData.setVisibility(View.GONE);
                    mRep_lv.setVisibility(View.VISIBLE);
                    initRepData(mList);
                }

            }
        };
    }


    /**
     * The "GetReport" request for this user runs on a worker thread. On IOException an empty
     * message is posted, so the empty-list text shows.
     */
    private void initData(final int id,String base_url) {
        RetrofitUtil retrofit = RetrofitUtil.getInstance(base_url);
        final IUpLoadService iService = retrofit.create(IUpLoadService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<List<ReportUpLoad>> report = iService.getReport(Constants.ACTION_GETREPORT, id);
                try {
                    Response<List<ReportUpLoad>> response = report.execute();
                    // Retrofit's body() is null for a non-success response, which the handler
                    // treats as no data.
                    List<ReportUpLoad> mList = response.body();
                    Message message = Message.obtain();
                    message.obj = mList;
                    mhandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(0);
                }

            }
        }).start();

    }

    /**
     * Sets a new adapter over the given list, with one group per report and exactly one child per
     * group holding that report's details.
     */
    private void initRepData(final List<ReportUpLoad> repHisListData) {
        mRepLv.setAdapter(new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return repHisListData.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return 1;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return repHisListData.get(groupPosition);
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
                // Ids are plain positions, so they do not stay stable when the data changes.
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // Reuses convertView when one is passed, and the holder stored in its tag saves
                // repeated findViewById calls.
                ViewHolderGroup holeder = null;
                if (convertView == null) {
                    holeder = new ViewHolderGroup();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_msg_his_group, null);
                    holeder.time = (TextView) convertView.findViewById(R.id.tv_time);
                    holeder.content = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(holeder);
                } else {
                    holeder = (ViewHolderGroup) convertView.getTag();
                }
                holeder.time.setText(repHisListData.get(groupPosition).getAccuseTime());
                holeder.content.setText(repHisListData.get(groupPosition).getContent());
                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                ViewHolderChild holeder = null;
                if (convertView == null) {
                    holeder = new ViewHolderChild();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_rep_his, null);
                    holeder.tv_userid = (TextView) convertView.findViewById(R.id.tx_report_userid);
                    holeder.tv_time = (TextView) convertView.findViewById(R.id.tx_report_time);
                    holeder.tv_accuseId = (TextView) convertView.findViewById(R.id.tx_report_accuseId);
                    holeder.tv_gameid = (TextView) convertView.findViewById(R.id.tx_report_gameid);
                    holeder.tv_typeid = (TextView) convertView.findViewById(R.id.tx_report_typeid);
                    holeder.tv_content = (TextView) convertView.findViewById(R.id.tx_report_content);
                    holeder.tv_dealermark = (TextView) convertView.findViewById(R.id.tx_report_dealermark);
                    convertView.setTag(holeder);
                } else {
                    holeder = (ViewHolderChild) convertView.getTag();
                }
                ReportUpLoad reportUpLoad = repHisListData.get(groupPosition);
                holeder.tv_userid.setText("您的id：" + userid);
                holeder.tv_time.setText(reportUpLoad.getAccuseTime());
                // With one child per group, childPosition is always 0, so this shows 1.
                holeder.tv_accuseId.setText(childPosition + 1 + "");
                // Appending "" turns each value into a string and prints "null" for a null field.
                holeder.tv_gameid.setText(reportUpLoad.getTarGameID() + "");
                holeder.tv_typeid.setText(reportUpLoad.getTypeName() + "");
                holeder.tv_content.setText(reportUpLoad.getContent() + "");
                holeder.tv_dealermark.setText(reportUpLoad.getDealerMark() + "");
                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Child rows are display only and cannot be selected.
                return false;
            }
        });

    }

}
