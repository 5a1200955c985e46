/*
 * Activity for filing a report against a game id: the user types an id and text, picks a report
 * type from a wheel dialog, and submits it over Retrofit. onStart reads the user id, signature and
 * base URL from the launching intent, then fetches the type names on a worker thread and hands
 * them to the main thread through mhandler. The two text watchers and the dialog's confirm button
 * each recolour the submit button from the shared fields gameid, reportcontent and mTypeName, and
 * onClick checks the same three before calling upload. A tap on the history row swaps in
 * FeedBackReportHis on the back stack.
 */
package org.cocos2dx.feedback.feedbacktest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2dx.feedback.iRetrofitBean.IService;
import org.cocos2dx.feedback.iRetrofitBean.IUpLoadService;
import org.cocos2dx.feedback.model.FeedBackBeanMain;
import org.cocos2dx.feedback.model.KeFuInfo;
import org.cocos2dx.feedback.utils.Constants;
import org.cocos2dx.feedback.utils.RetrofitUtil;
import org.cocos2dx.feedback.utils.customView.wheelView.WheelView;
import org.cynelin.psdqp.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener itself, so one onClick switch on the view id serves the four views
 * registered in initListener.
 */
public class FeedBackReport extends Activity implements View.OnClickListener {


    private EditText mRep_gameid;
    private EditText mRep_content;
    private Button mRep_typename;
    private Button mSubmit;
    /**
     * Type names in server order; null until a fetch succeeds, which the type button checks before
     * it opens the wheel.
     */
    private List<String> mTypeIdData;
    private Handler mhandler;
    /**
     * Trimmed content text, kept up to date by the content watcher; empty or null keeps submit
     * disabled.
     */
    private String reportcontent;
    private LinearLayout mHis_Report;
    private FeedBackReportHis mFeedBackHis;
    /**
     * Report time as month-day hour:minute with no year, set each time initData runs in onResume,
     * so it records when the screen was last resumed rather than when submit was tapped.
     */
    private String time;
    private TextView mTx_Rep_Line1;
    private TextView mTx_Rep;
    private TextView mTitleBack;
    private String base_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_feedback);
        mHis_Report = (LinearLayout) findViewById(R.id.liner_report_his);
        mTitleBack = (TextView)findViewById(R.id.title_back);
        mSubmit = (Button) findViewById(R.id.btn_report_submit);
        mRep_gameid = (EditText) findViewById(R.id.edt_report_id);
        mRep_typename = (Button) findViewById(R.id.btn_report_type);
        mRep_content = (EditText) findViewById(R.id.edt_report_content);
        mTx_Rep_Line1 = (TextView) findViewById(R.id.tx_rep_line1);
        mTx_Rep = (TextView) findViewById(R.id.tx_rep);

        mTx_Rep_Line1.setBackgroundColor(getResources().getColor(R.color.back_green));
        mTx_Rep.setTextColor(getResources().getColor(R.color.back_green));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras holding the user id, the signature and the base
        // URL used for every request here.
        userid = bundle.getInt(Constants.USERID);
        signature = bundle.getString(Constants.SIGNATURE);
        base_url = bundle.getString(Constants.KEFUBASEURL);
        // Loads the report type names in the background. The result reaches mhandler, which
        // getTypeIdData creates first.
        getTypeIdData();
        initTypeIdData("GetQuestionType", 3);
        //初始化设置
        gameid = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRep_gameid.clearFocus();
        mRep_content.clearFocus();
        //刷新编辑框状态
        initData();
        //初始化监听
        initListener();
    }

    /**
     * Creates the main-thread handler that receives the type list from initTypeIdData. Only what 0
     * is handled; a null or empty obj, which is also what a failed request sends, shows a
     * busy-network toast and leaves mTypeIdData as it was.
     */
    private void getTypeIdData() {
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        final List<FeedBackBeanMain> typeIdData = (List<FeedBackBeanMain>) msg.obj;
                        if (typeIdData == null || typeIdData.size() == 0) {
                            Toast.makeText(FeedBackReport.this, "抱歉，小蜜的网络可能太忙了或服务器出问题了，请稍等片刻。。。", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Builds the name list in an instance initializer of an anonymous
                        // ArrayList subclass, copying getTypeName of each bean in order.
                        mTypeIdData = new ArrayList<String>() {
                            {
                                for (FeedBackBeanMain typeName : typeIdData) {
                                    add(typeName.getTypeName());
                                }
                            }
                        };
                        break;
                }
            }
        };

    }

    /**
     * Runs the blocking call on a new thread and posts the body, possibly null, as what 0. The
     * arguments go straight to getQuestionTpye; onStart passes "GetQuestionType" and 3.
     */
    private void initTypeIdData(final String s, final int typeid) {
        RetrofitUtil retrofit = RetrofitUtil.getInstance(base_url);
        final IService iService = retrofit.create(IService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<List<FeedBackBeanMain>> questionTpye = iService.getQuestionTpye(s, typeid);
                try {
                    Response<List<FeedBackBeanMain>> response = questionTpye.execute();
                    List<FeedBackBeanMain> mdata = response.body();
                    if (mdata != null && mdata.size() == 0) {

                    }
                    Message message = Message.obtain();
                    message.obj = mdata;
                    message.what = 0;
                    // Posting to mhandler makes the list get consumed on the main thread, which
                    // owns the views the handler touches.
                    mhandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An empty message carries a null obj, so the handler takes its error-toast
                    // path.
                    mhandler.sendEmptyMessage(0);
                }

            }
        }).start();

    }

    /**
     * Stamps the report time and attaches a watcher to each field; each watcher updates its own
     * field, then colours submit green with white text when gameid, reportcontent and mTypeName
     * are all set, and grey otherwise.
     */
    private void initData() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        time = format.format(new Date());
        mRep_gameid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or blank field, or one that is no int, resets gameid to -1. Any other
                // text goes through Integer.parseInt.
                String str = mRep_gameid.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    gameid = -1;
                } else {
                    try {
                        gameid = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        gameid = -1;
                    }
                }
                // Example: typing "12a" fails parseInt, so gameid becomes -1 and the button turns
                // grey even when content and type are set.
                if (gameid != -1 && !TextUtils.isEmpty(reportcontent) && !TextUtils.isEmpty(mTypeName)) {
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.back_green));
                    mSubmit.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.half_gray));
                }
            }
        });

        mRep_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                reportcontent = mRep_content.getText().toString().trim();
                if (gameid != -1 && !TextUtils.isEmpty(reportcontent) && !TextUtils.isEmpty(mTypeName)) {
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.back_green));
                    mSubmit.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.half_gray));
                }

            }
        });

    }

    /**
     * userid and signature come from the intent and go into each upload; mPosition is the
     * zero-based type index chosen in the wheel.
     */
    private int userid;
    private int gameid;
    private String signature;
    private String mTypeName;
    private int mPosition;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report_submit:
                // The button colour is only a hint, so the same three checks are repeated here
                // before upload runs.
                if (gameid != -1 && !TextUtils.isEmpty(mTypeName) && !TextUtils.isEmpty(reportcontent)) {
                    upload();
                }
                break;
            case R.id.btn_report_type:
                // Null means the type fetch failed or has not returned yet.
                if (mTypeIdData == null) {
                    Toast.makeText(this, "服务器出问题，暂未获取到数据", Toast.LENGTH_SHORT).show();
                    break;
                }
                showWheelView();
                break;
            case R.id.liner_report_his:
                // Replaces the frame container with a new history fragment that gets the user id
                // and base URL, and records the entry under "REPORT" so the fragment can pop back
                // to this form by that name.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                mFeedBackHis = new FeedBackReportHis();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.USERID, userid);
                bundle.putString(Constants.KEFUBASEURL, base_url);
                mFeedBackHis.setArguments(bundle);
                transaction.addToBackStack("REPORT");
                transaction.replace(R.id.frame, mFeedBackHis);
                transaction.commit();
                transaction.show(mFeedBackHis);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    private View mCustomView;
    private TextView mDialogTitle;
    private TextView mDialogComplete;

    /**
     * Shows the type names in a WheelView inside a bottom dialog. Scrolling stores the item in
     * mTypeName and its index in mPosition, and the dialog's complete button copies the name onto
     * the type button.
     */
    private void showWheelView() {

        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(mTypeIdData);
        wv.setSeletion(0);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mTypeName = item;
                // Subtracts the offset of 2 set above; for example, selectedIndex 3 gives
                // mPosition 1, and upload later sends mPosition + 1, which is 2.
                mPosition = selectedIndex - 2;
            }
        });
//        创建dialog
        mCustomView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        mDialogTitle = (TextView) mCustomView.findViewById(R.id.tv_dialog_title);
        mDialogComplete = (TextView) mCustomView.findViewById(R.id.tv_dialog_complete);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCustomTitle(mCustomView)
                .setView(outerView)
                .show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕
        // The dialog spans the full screen width and 55% of its height, pinned to the bottom; on a
        // screen 1920 pixels tall that is 1056 pixels.
        p.height = (int) (d.getHeight() * 0.55); //高度设置为屏幕的0.55
        p.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(p);     //设置生效
        mDialogTitle.setText("请选择举报类型");
        mDialogComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the submit recolour here because choosing a type fires neither text
                // watcher.
                mRep_typename.setText(mTypeName);
                if (gameid != -1 && !TextUtils.isEmpty(reportcontent) && !TextUtils.isEmpty(mTypeName)) {
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.back_green));
                    mSubmit.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mSubmit.setBackgroundColor(getResources().getColor(R.color.half_gray));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the report asynchronously from the stored fields, with the type given as the one-based
     * mPosition + 1.
     */
    private void upload() {
        //上传数据
        RetrofitUtil retrofit = RetrofitUtil.getInstance(base_url);
        IUpLoadService iUpLoadService = retrofit.create(IUpLoadService.class);
        Call<KeFuInfo> call = iUpLoadService.postReportForCode(Constants.ACTION_REPORT, userid, signature, time, gameid, mPosition + 1, reportcontent);
        call.enqueue(new Callback<KeFuInfo>() {
            @Override
            public void onResponse(Call<KeFuInfo> call, Response<KeFuInfo> response) {
                // A null body leaves the form untouched. Code 1 means the game id is unknown, and
                // only the id field is cleared; any other code counts as success.
                if (response.body() != null) {
                    if (response.body().getCode() == 1) {
                        Toast.makeText(FeedBackReport.this, "举报id不存在", Toast.LENGTH_SHORT).show();
                        mRep_gameid.setText("");
                    } else {
                        Toast.makeText(FeedBackReport.this, "举报成功", Toast.LENGTH_SHORT).show();
                        // setText("") fires the text watchers, which reset gameid to -1 and
                        // reportcontent to empty, turning the button grey; the type must be
                        // picked again.
                        mRep_gameid.setText("");
                        mRep_typename.setText("");
                        mRep_content.setText("");
                        mTypeName = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<KeFuInfo> call, Throwable t) {
                // A failed call shows an error toast and clears all three fields.
                Toast.makeText(FeedBackReport.this, "举报出问题啦！！", Toast.LENGTH_SHORT).show();
                mRep_gameid.setText("");
                mRep_typename.setText("");
                mRep_content.setText("");
            }
        });

    }

    /**
     * Registers this activity as the listener for the four views that onClick switches on.
     */
    private void initListener() {
        mSubmit.setOnClickListener(this);
        mRep_typename.setOnClickListener(this);
        mHis_Report.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
    }
}
