/*
 * Runs a chat-style self-service help screen that loads a main menu, popular questions and contact
 * details from a Retrofit service and shows each exchange as a row in a ListView. Each request
 * runs on its own background thread and passes its result to mhandler as a Message whose what is
 * MAIN, HOT, MSG, KEFU or TYPEID. The handler runs on the main thread: it stores the data, appends
 * ListViewModel rows to mListModel and, once popular questions are present, rebinds a
 * MyListAdapter. MyListAdapter draws each row by its tag, and clicks inside rows append further
 * rows and scroll with lvToBottom. onStart must build mRetrofit from the intent extras before
 * onResume creates the handler and starts the requests.
 */
package org.cocos2dx.feedback.feedbacktest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.feedback.iRetrofitBean.IService;
import org.cocos2dx.feedback.model.FeedBackBeanHot;
import org.cocos2dx.feedback.model.FeedBackBeanMain;
import org.cocos2dx.feedback.model.KeFuInfo;
import org.cocos2dx.feedback.model.ListViewModel;
import org.cocos2dx.feedback.utils.Constants;
import org.cocos2dx.feedback.utils.RetrofitUtil;
import org.cocos2dx.feedback.utils.customView.myListView.ChildAdapter;
import org.cocos2dx.feedback.utils.customView.myListView.MyListView;
import org.cynelin.psdqp.R;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Row tags used below: 0 welcome text with popular questions, 1 main menu, 2 the user's own
 * message, 3 plain answer text, 4 text with leave-message and back buttons, 5 one category's
 * questions, 6 the "was it solved" prompt.
 */
public class FeedBackMain extends Activity implements View.OnClickListener {
    /**
     * Avatar URL from the intent extras; user rows load it with Glide only when it is non-null.
     */
    private String imgUrl;
    /**
     * The user id and signature come from the intent extras and are passed on to the message and
     * report screens.
     */
    private int userid;
    private String signature;
    /**
     * getData replaces this handler on every onResume. Worker threads read the field only when
     * their request finishes, so each result goes to whichever handler is current at that moment.
     */
    private Handler mhandler;
    private TextView mReport;
    private TextView mMessage, mTitleBack;
    private TextView mservice;

    private LinearLayout mLinear_Input, mEdt_Input;
    /**
     * The checked state picks between the text input area and the bottom link bar, one visible at
     * a time.
     */
    private ToggleButton mInput;
    /**
     * The TextWatcher keeps this equal to the trimmed input text, so it becomes "" whenever the
     * input is cleared.
     */
    private String mMsg;//输入框内容
    private MyListAdapter mAdapter;//适配器
    private ListView mlv;//聊天内容
    private EditText mEdtMsg;//聊天输入框
    private Button mSend;//聊天发送
    List<FeedBackBeanMain> mMainData;//主菜单数据
    List<FeedBackBeanHot> mHotData;//热门问题数据
    List<FeedBackBeanHot> mMsgData;//初始留言数据
    /**
     * Question lists per main-menu category, indexed by 0-based menu position. A null slot means
     * that category has not been fetched yet. The MAIN case creates this list, so it stays null
     * until a non-empty menu has arrived.
     */
    private List<List<FeedBackBeanHot>> mArrayList;
    /**
     * Chat rows in display order, which MyListAdapter reads directly. It stays null until
     * initModelData runs, so code that appends rows relies on mAdapter already having been set,
     * because both are set together.
     */
    private List<ListViewModel> mListModel;
    /**
     * Base URL handed to RetrofitUtil; when it is empty, mRetrofit stays null and onResume starts
     * no requests.
     */
    private String kefu_base_url;//客服服务地址

    private RetrofitUtil mRetrofit;

    /**
     * Holds the text of the last answer that addAnswerModels appended.
     */
    private String mContent;//点击内容
    /**
     * Name of the menu entry tapped last; the cached-category row uses it as its title so that
     * ItemClickListen can map the title back to a menu index.
     */
    private String mMainTitle;//主菜单标题
    /**
     * Filled by the KEFU reply: mKefu53 is opened as a URI, mKefuinfo is the dialog text and
     * mKefudesc replaces the default welcome text.
     */
    private String mKefu53;
    private String mKefuinfo;
    private String mKefudesc;

    /**
     * Values for Message.what, one per kind of result sent by the worker threads.
     */
    private final int MAIN = 0;
    private final int HOT = 1;
    private final int MSG = 2;
    private final int KEFU = 3;
    private final int TYPEID = 4;

    /**
     * Vertical dots per inch from measureDisplay; lvToBottom uses it to choose how many rows fit
     * before the list sticks to the bottom.
     */
    private float mYdpi;

    /**
     * Must run before any request thread starts, because the threads send to mhandler. The
     * no-argument Handler binds to the looper of the calling thread, which is the main thread when
     * called from onResume, so handleMessage may touch views.
     */
    private void getData() {

        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MAIN:
                        // The worker thread stored the response body in obj, so the cast matches
                        // what initMainData sends.
                        List<FeedBackBeanMain> feedBackBeanMains = (List<FeedBackBeanMain>) msg.obj;
                        mMainData = feedBackBeanMains;
                        try {
                            // A null or empty menu returns before the adapter refresh at the end
                            // of handleMessage.
                            if (mMainData == null) return;
                            if (mMainData.size() == 0) return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // There is one null slot per main-menu entry, where null means the
                        // category's questions have not been loaded yet. A later MAIN response for
                        // a menu of the same size keeps the categories stored earlier, which the
                        // rows on screen still read.
                        if (mArrayList != null && mArrayList.size() == mMainData.size()) break;
                        mArrayList = new ArrayList<>();//初始化动态二维集合

                        for (int i = 0; i < mMainData.size(); i++) {//初始化合并数组长度
                            mArrayList.add(i, null);
                        }

                        break;

                    case HOT://热门问题
                        // The list is stored before the checks. An empty list therefore still
                        // counts as present for later messages, because the refresh at the end
                        // tests only for null.
                        List<FeedBackBeanHot> datas = (List<FeedBackBeanHot>) msg.obj;

                        mHotData = datas;

                        try {
                            if (mHotData == null) return;
                            if (mHotData.size() == 0) return;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case MSG://查询问题返回信息
                        List<FeedBackBeanHot> datamsgs = (List<FeedBackBeanHot>) msg.obj;

                        mMsgData = datamsgs;

                        // Each result becomes one tag-4 row whose title is the question title, a
                        // newline, then its content; two results add two rows.
                        if (mMsgData != null) {
                            for (FeedBackBeanHot feedBackBeanHot : mMsgData) {
                                ListViewModel msgModel = new ListViewModel();
                                msgModel.setTime(getCurrentTime());
                                msgModel.setTag(4);
                                msgModel.setLeft(true);
                                String title = feedBackBeanHot.getIssueTitle();//标题
                                String issueContent = feedBackBeanHot.getIssueContent();//内容
                                msgModel.setTitle(title + "\n" + issueContent);
                                mListModel.add(msgModel);
                                // mAdapter exists here, because a query can only be sent once the
                                // adapter has been set.
                                lvToBottom();//刷新并到底

                            }
                        }
                        // Clearing the input also makes the TextWatcher reset mMsg to "".
                        mEdtMsg.setText("");//清空输入框
                        break;

                    case KEFU://客服服务
                        KeFuInfo kefu = (KeFuInfo) msg.obj;
                        // A missing reply keeps the previously stored contact values.
                        if (kefu == null || kefu.getData() == null) break;
                        mKefu53 = kefu.getData().getKefu53();
                        mKefuinfo = kefu.getData().getKefuinfo();
                        mKefudesc = kefu.getData().getKefudesc();

                        break;

                    case TYPEID://异步保存数据
                        List<FeedBackBeanHot> typeIdDatas = (List<FeedBackBeanHot>) msg.obj;

                        // The worker echoed the 1-based category id in arg1; subtracting one gives
                        // the mArrayList slot, so id 3 fills slot 2.
                        int typeid = msg.arg1 - 1;
                        try {
                            if (typeIdDatas == null) return;
                            if (typeIdDatas.size() == 0) return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        saveTypeList(typeid, typeIdDatas);

                        break;

                    default:
                        break;

                }
                // Runs after every case that does not return. Once popular questions are present,
                // each handled message binds a fresh MyListAdapter over the same mListModel, so
                // rows added above show up. initModelData adds the welcome row only on its first
                // call.
                if (mHotData != null) {
                    initModelData();//初始化数据

                    mAdapter = new MyListAdapter(FeedBackMain.this);//展示热门问题

                    mlv.setAdapter(mAdapter);

                    // With two rows or fewer, the rows are laid out from the top instead of the
                    // bottom.
                    if (mListModel.size() <= 2) {
                        mlv.setStackFromBottom(false);
                    }
                }
            }

        };

    }

    //主菜单
    private void initMainData() {
        // The call runs synchronously on the worker thread. On an IOException it is only logged
        // and no message is sent. A non-successful HTTP response gives a null body, which the MAIN
        // case treats as no menu.
        final IService iService = mRetrofit.create(IService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {

                Call<List<FeedBackBeanMain>> mainCall = iService.getMain();
                try {
                    Response<List<FeedBackBeanMain>> response = mainCall.execute();
                    List<FeedBackBeanMain> mMainList = response.body();
                    Message mainMessage = Message.obtain();
                    mainMessage.obj = mMainList;
                    mainMessage.what = MAIN;
                    mhandler.sendMessage(mainMessage);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    //客服服务
    private void initKeFu() {
        // Same pattern as the menu request; the reply body, possibly null, goes to the KEFU case.
        final IService iService = mRetrofit.create(IService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<KeFuInfo> keFu = iService.getKeFu();
                try {
                    Response<KeFuInfo> response = keFu.execute();
                    KeFuInfo s = response.body();
                    Message kefuMessage = Message.obtain();
                    kefuMessage.obj = s;
                    kefuMessage.what = KEFU;
                    mhandler.sendMessage(kefuMessage);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    //热门问题
    private void initHotData() {
        // Same pattern again; the popular-question list goes to the HOT case, whose arrival is
        // what lets the chat list appear.
        final IService iService = mRetrofit.create(IService.class);

        new Thread(new Runnable() {
            @Override
            public void run() {

                Call<List<FeedBackBeanHot>> hotCall = iService.getHot();

                try {
                    Response<List<FeedBackBeanHot>> hotResponse = hotCall.execute();
                    List<FeedBackBeanHot> mHotList = hotResponse.body();
                    Message hotMessage = Message.obtain();
                    hotMessage.obj = mHotList;
                    hotMessage.what = HOT;
                    mhandler.sendMessage(hotMessage);

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }).start();

    }

    /**
     * id is the 1-based menu position; it is echoed in arg1 so that the handler knows which
     * mArrayList slot to fill.
     */
    private void getTypeId(final String s, final int id) {
        final IService iService = mRetrofit.create(IService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {

                Call<List<FeedBackBeanHot>> childQuest = iService.getChildQuest(s, id);

                try {
                    Response<List<FeedBackBeanHot>> typeResponse = childQuest.execute();
                    List<FeedBackBeanHot> mTypeId = typeResponse.body();
                    Message typeMessage = Message.obtain();
                    typeMessage.what = TYPEID;
                    typeMessage.obj = mTypeId;
                    typeMessage.arg1 = id;
                    mhandler.sendMessage(typeMessage);

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }

    //留言获取信息
    private void initMsgData(final String s, final String msg) {
        // s is the request action constant and msg is the user's query text, captured before the
        // input box is cleared.
        final IService iService = mRetrofit.create(IService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {

                Call<List<FeedBackBeanHot>> question = iService.getQuestion(s, msg);

                try {
                    Response<List<FeedBackBeanHot>> questionResponse = question.execute();
                    List<FeedBackBeanHot> mdata = questionResponse.body();
                    // A null or empty result adds the apology row with its leave-message and back
                    // buttons, on the main thread ahead of MSG. The handler then gets the same empty
                    // data and adds no answer rows.
                    if (mdata == null || mdata.size() == 0) {
                        ListViewModel msgModel = new ListViewModel();
                        msgModel.setTag(4);
                        msgModel.setLeft(true);
                        String title = "很抱歉未能找到您需要的答案，您可以进行如下操作，或继续询问其他问题。";
                        msgModel.setTitle(title);
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListModel.add(msgModel);
                            }
                        });
                    }
                    Message questionMessage = Message.obtain();
                    questionMessage.what = MSG;
                    questionMessage.obj = mdata;
                    mhandler.sendMessage(questionMessage);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    //初始的类别选择子列表
    private void initModelData() {
        // Builds the welcome row only once. It reads mKefudesc and mMainData as they are at that
        // moment, so a KEFU reply that arrives later does not change the text already shown.
        if (mListModel == null) {
            mListModel = new ArrayList<>();
            ListViewModel mainModel = new ListViewModel();
            mainModel.setTime(getCurrentTime());
            mainModel.setTag(0);
            mainModel.setLeft(true);
            // Without a description from the contact-info reply, the built-in greeting is used.
            if (TextUtils.isEmpty(mKefudesc)) {
                String title = "亲爱的玩家，您好，以下是最近大家咨询小雅较多的问题，若是无法帮到您，还请点击“返回菜单”，查找您是需要的了解的信息，或可以点击下方的“留言回  复”提交您的问题，可将问题反馈给小雅，小雅看到会第一时间回复您消息哦~";
                mainModel.setTitle(title);
            } else {
                mainModel.setTitle(mKefudesc);
            }

            mainModel.setMainList(mMainData);
            mainModel.setHotList(mHotData);
            // Question rows pass the question list and a null menu to ChildAdapter; the main-menu
            // rows pass a null question list and the menu list instead.
            mainModel.setChildAdapter(new ChildAdapter(FeedBackMain.this, mHotData, null));
            mListModel.add(mainModel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_feedback);

        mlv = (ListView) findViewById(R.id.list_usual);
        mReport = (TextView) findViewById(R.id.tx_report);
        mMessage = (TextView) findViewById(R.id.tx_message);
        mservice = (TextView) findViewById(R.id.tx_service);
        mInput = (ToggleButton) findViewById(R.id.btn_jianpan);
        mEdt_Input = (LinearLayout) findViewById(R.id.edt_jianpan);
        mLinear_Input = (LinearLayout) findViewById(R.id.input_linearlayout);
        mSend = (Button) findViewById(R.id.btn_send);
        mEdtMsg = (EditText) findViewById(R.id.edt_msg);
        mTitleBack = (TextView) findViewById(R.id.title_back);

    }

    /**
     * All five views route to onClick below, which tells them apart by view id.
     */
    private void initListener() {
        mSend.setOnClickListener(this);
        mReport.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mservice.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Without extras, the fields keep their defaults: userid 0 and null strings.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userid = bundle.getInt(Constants.USERID);
            signature = bundle.getString(Constants.SIGNATURE);
            kefu_base_url = bundle.getString(Constants.KEFUBASEURL);
            imgUrl = bundle.getString(Constants.IMG_URL);
        }

        // An empty base URL shows a toast and leaves mRetrofit null, so onResume starts no
        // requests and no rows ever appear.
        if (!TextUtils.isEmpty(kefu_base_url)) {
            mRetrofit = RetrofitUtil.getInstance(kefu_base_url);
        } else {
            Toast.makeText(FeedBackMain.this, "客服地址不存在", Toast.LENGTH_SHORT).show();
        }

        // Measured on each start so that mYdpi is ready before any row is appended.
        measureDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler has to exist before the three request threads below can report back.
        getData();
        if (mRetrofit != null) {
            initMainData();//主菜单数据
            initHotData();//热门问题数据
            initKeFu();//客服服务
        }

        initListener();
        mInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the input area and hides the link bar; unchecked does the reverse.
                if (isChecked) {
                    mEdt_Input.setVisibility(View.VISIBLE);
                    mLinear_Input.setVisibility(View.GONE);
                } else {
                    mEdt_Input.setVisibility(View.GONE);
                    mLinear_Input.setVisibility(View.VISIBLE);

                }
            }
        });

        //输入框得到的信息
        mEdtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read from the view and trimmed, so input made only of whitespace
                // leaves mMsg empty and sending shows the "no input" toast.
                mMsg = mEdtMsg.getText().toString().trim();
            }

        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_send://留言发送
                // Taps do nothing until mAdapter exists, that is until popular questions have
                // loaded.
                if (mAdapter != null) {
                    if (TextUtils.isEmpty(mMsg)) {
                        Toast.makeText(FeedBackMain.this, "无输入内容", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A tag-2 row is drawn as a right-side bubble with the user's avatar.
                    ListViewModel sendModel = new ListViewModel();
                    sendModel.setTag(2);
                    sendModel.setLeft(false);
                    sendModel.setTitle(mMsg);
                    mListModel.add(sendModel);
                    mAdapter.notifyDataSetChanged();
                    // The current value of mMsg is passed to the worker before the input is
                    // cleared on the next line, so the query keeps the typed text.
                    initMsgData(Constants.ACTION_GETQUESTION, mMsg);

                    // Clearing fires the TextWatcher, which sets mMsg to "", so a second tap
                    // without new text shows the toast.
                    mEdtMsg.setText("");//清空输入框

                }

                break;

            case R.id.title_back://返回选项
                finish();
                break;

            case R.id.tx_message://点击跳转留言
                // Opens the leave-message screen with the user id, signature and service base URL.
                Intent msgIntent = new Intent(this, FeedBackMessage.class);
                Bundle msgBundle = new Bundle();
                msgBundle.putInt(Constants.USERID, userid);
                msgBundle.putString(Constants.SIGNATURE, signature);
                msgBundle.putString(Constants.KEFUBASEURL, kefu_base_url);
                msgIntent.putExtras(msgBundle);
                startActivity(msgIntent);

                break;

            case R.id.tx_report://点击跳转举报
                // Opens the report screen with the same three extras.
                Intent reportIntent = new Intent(this, FeedBackReport.class);
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.USERID, userid);
                bundle.putString(Constants.SIGNATURE, signature);
                bundle.putString(Constants.KEFUBASEURL, kefu_base_url);
                reportIntent.putExtras(bundle);
                startActivity(reportIntent);

                break;
            case R.id.tx_service://客服服务

                // With no kefuinfo text, mKefu53 is opened as a URI by whatever app handles
                // ACTION_VIEW; before the service info has arrived there is nothing to open.
                // Otherwise the text is shown in a dialog that can only be closed with its button.
                if (TextUtils.isEmpty(mKefuinfo)) {
                    if (TextUtils.isEmpty(mKefu53)) return;

                    Uri uri = Uri.parse(mKefu53);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FeedBackMain.this);
                    alertDialogBuilder.setTitle("请联系客服");
                    alertDialogBuilder.setMessage(mKefuinfo);
                    alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

                break;

            default:
                break;
        }


    }

    //点击打电话
    private void call(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // FLAG_ACTIVITY_NEW_TASK starts it as a new task.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //刷新listview到最底部
    private void lvToBottom() {
        // Below 350 dpi vertically, more than two rows make the list stick to the bottom;
        // otherwise more than three. For example, three rows at 320 dpi stick to the bottom, while
        // three rows at 400 dpi stay at the top.
        if (mYdpi < 350) {
            if (mListModel.size() <= 2) {
                mlv.setStackFromBottom(false);
                mAdapter.notifyDataSetChanged();
            } else {
                // setStackFromBottom lays the list out again only when the value changes, so
                // switching it off and on makes the list jump to the newest row even when it was
                // already stacked from the bottom.
                if (mlv.isStackFromBottom()) {
                    mlv.setStackFromBottom(false);
                }
                mlv.setStackFromBottom(true);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (mListModel.size() <= 3) {
                mlv.setStackFromBottom(false);
                mAdapter.notifyDataSetChanged();
            } else {
                if (mlv.isStackFromBottom()) {
                    mlv.setStackFromBottom(false);
                }
                mlv.setStackFromBottom(true);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    //TextView创建的规范
    private void setTextViewStytle(TextView view) {
        // setBackground needs API 16; below that the default background stays. setTextSize(14) is
        // in sp and the padding is in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(null);
        }
        view.setClickable(true);
        view.setTextSize(14);
        view.setTextColor(getResources().getColor(R.color.textColor));
        view.setGravity(Gravity.LEFT);
        view.setPadding(0, 8, 0, 8);
    }

    //获取当前系统时间
    private String getCurrentTime() {
        // Gives month, day and 24-hour time in the default time zone and locale, with no year.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String currtime = format.format(new Date());

        return currtime;
    }

    //用户选择热门问题项添加项
    private void addAnswerModels(int position, List<FeedBackBeanHot> mData) {
        // position must be a valid index into mData, and a null list adds nothing. Appends the
        // answer row (tag 3) and then the "was it solved" prompt (tag 6).
        if (mData != null) {

            ListViewModel contentModel = new ListViewModel();
            contentModel.setTime(getCurrentTime());
            contentModel.setTag(3);
            contentModel.setLeft(true);

            mContent = mData.get(position).getIssueContent();

            contentModel.setTitle(mContent);
            mListModel.add(contentModel);

            ListViewModel askModel = new ListViewModel();
            askModel.setTime(getCurrentTime());
            askModel.setTag(6);
            askModel.setLeft(true);
            mListModel.add(askModel);

            lvToBottom();

        }

    }

    //判断手机的尺寸
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void measureDisplay() {
        // getRealMetrics needs API 17, which the TargetApi annotation acknowledges; of the values
        // read, only ydpi is kept.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        int widthPixels = metric.widthPixels;  // 屏幕宽度（像素）
        int heightPixels = metric.heightPixels;  // 屏幕高度（像素）
        float density = metric.density;  // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int densityDpi = metric.densityDpi;  // 屏幕密度（每寸像素：120/160/240/320）
        float xdpi = metric.xdpi;
        mYdpi = metric.ydpi;
    }

    //保存用户选中的主菜单列表
    private void saveTypeList(int typeid, List<FeedBackBeanHot> typeIdData) {
        // Fills a slot only while it is still null. If a category was tapped twice before the
        // first reply, the second reply finds the slot filled and adds no row. Removing and then
        // adding at the same index keeps the list size and the other slots' positions.
        if (typeIdData != null) {
            if (mArrayList.get(typeid) == null) {
                mArrayList.remove(typeid);
                mArrayList.add(typeid, typeIdData);

                ListViewModel typeidModel = new ListViewModel();
                typeidModel.setTime(getCurrentTime());
                typeidModel.setTag(5);
                typeidModel.setLeft(true);
                // The title is the menu type name, which is the key that ItemClickListen uses to
                // find this category again.
                typeidModel.setTitle(mMainData.get(typeid).getTypeName());
                typeidModel.setHotList(mArrayList.get(typeid));
                typeidModel.setChildAdapter(new ChildAdapter(FeedBackMain.this, mArrayList.get(typeid), null));
                mListModel.add(typeidModel);
                lvToBottom();
            }

        }

    }

    //Listview
    public static final class ViewHolder {
        public TextView time;//时间
        public ImageView img_right;//显示图像
        public TextView content_right;//用户内容右
        public LinearLayout linear_ima_view;//是否有帮助
        public LinearLayout linear_ok;
        public LinearLayout linear_no;
        public LinearLayout mLinear_all_left;//左
        public LinearLayout mLinear_all_right;//右
        public LinearLayout mLinear_in_left;//当前问题集问答选集合
        public LinearLayout mLinear_in_left_main;//主菜单集合
        public TextView content_left_tile;//消息左标题
        public MyListView mChildLv;//自定义listview
    }


    //类别选择
    private final class ItemClickListen implements AdapterView.OnItemClickListener {
        private HashMap<String, Integer> mCheckedMap;
        private String title;

        public ItemClickListen(String title) {
            this.title = title;
            chooseType();
        }

        private void chooseType() {
            mCheckedMap = new HashMap<>();
            mCheckedMap.clear();
            int i = 0;
            for (FeedBackBeanMain mainTitle : mMainData) {
                mCheckedMap.put(mainTitle.getTypeName(), i++);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the index within the category's own list, which is also the index used
            // into the stored question list.
            int typeid = mCheckedMap.get(title);
            addAnswerModels(position, mArrayList.get(typeid));//添加一条新数据
            mArrayList.get(typeid).get(position).setClicked(true);
            lvToBottom();
        }
    }


    //聊天项目
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;

        public MyListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mListModel.size();
        }

        @Override
        public Object getItem(int position) {
            return mListModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled view may come from a row with any tag, so each case sets the visibility of
         * every section it depends on.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(FeedBackMain.this, R.layout.lv_item, null);

                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.img_right = (ImageView) convertView.findViewById(R.id.img_right);
                holder.content_right = (TextView) convertView.findViewById(R.id.tv_right);
                holder.mLinear_in_left = (LinearLayout) convertView.findViewById(R.id.linear_btn);
                holder.content_left_tile = (TextView) convertView.findViewById(R.id.tv_left_title);
                holder.mLinear_all_left = (LinearLayout) convertView.findViewById(R.id.linear_all_left);
                holder.mLinear_in_left_main = (LinearLayout) convertView.findViewById(R.id.linear_btn_main);
                holder.mChildLv = (MyListView) convertView.findViewById(R.id.linear_btn_typehot);
                holder.mLinear_all_right = (LinearLayout) convertView.findViewById(R.id.linear_all_right);
                holder.linear_ima_view = (LinearLayout) convertView.findViewById(R.id.linear_ima_view);
                holder.linear_ok = (LinearLayout) convertView.findViewById(R.id.linear_ok);
                holder.linear_no = (LinearLayout) convertView.findViewById(R.id.linear_no);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.time.setText(mListModel.get(position).getTime());

            if (mListModel != null && mListModel.size() != 0) {
                int tag = mListModel.get(position).getTag();

                switch (tag) {
                    // Welcome row: greeting text, the popular-question list and one back-to-menu
                    // button.
                    case 0://List热门问题
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.GONE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.VISIBLE);
                        holder.mLinear_in_left.setVisibility(View.VISIBLE);
                        holder.content_left_tile.setText(mListModel.get(position).getTitle());

                        holder.mChildLv.setAdapter(mListModel.get(position).getChildAdapter());
                        holder.mChildLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                                // Tapping a popular question appends its answer and the solved
                                // prompt, and marks that question as clicked.
                                addAnswerModels(childPosition, mHotData);
                                mHotData.get(childPosition).setClicked(true);
                            }
                        });
                        mListModel.get(position).getChildAdapter().notifyDataSetChanged();

                        // The buttons are rebuilt on every bind because a recycled row may still
                        // hold another tag's buttons; after removeAllViews the count check always
                        // passes.
                        holder.mLinear_in_left.removeAllViews();

                        if (holder.mLinear_in_left.getChildCount() == 0) {

                            TextView mainButton = new TextView(mContext);

                            // The number follows the popular questions: with 5 of them the button
                            // reads "6.[返回主菜单]".
                            int mainNum = mHotData.size() + 1;
                            setTextViewStytle(mainButton);
                            mainButton.setText(mainNum + ".[返回主菜单]");

                            holder.mLinear_in_left.addView(mainButton);
                            mainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each tap appends a new main-menu row (tag 1) whose
                                    // ChildAdapter lists the menu entries.
                                    ListViewModel mainMenuModel = new ListViewModel();
                                    mainMenuModel.setTime(getCurrentTime());
                                    mainMenuModel.setTag(1);
                                    mainMenuModel.setLeft(true);
                                    mainMenuModel.setTitle("主菜单");
                                    mainMenuModel.setMainList(mMainData);
                                    mainMenuModel.setChildAdapter(new ChildAdapter(mContext, null, mMainData));
                                    mListModel.add(mainMenuModel);
                                    lvToBottom();

                                }
                            });

                        }

                        break;
                    case 1://List主菜单
                        // Main-menu row: title, the list of menu entries and its own back-to-menu
                        // button.
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.GONE);
                        holder.mLinear_in_left_main.setVisibility(View.VISIBLE);
                        holder.mChildLv.setVisibility(View.VISIBLE);
                        holder.mLinear_in_left.setVisibility(View.GONE);

                        holder.content_left_tile.setText(mListModel.get(position).getTitle());

                        holder.content_left_tile.setGravity(Gravity.LEFT);

                        holder.mChildLv.setAdapter(mListModel.get(position).getChildAdapter());

                        holder.mChildLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                                // The server takes 1-based ids, so tapping the first entry
                                // requests id 1, and the reply is stored in slot 0.
                                int contentNum = childPosition + 1;
                                mMainData.get(childPosition).setClicked(true);
                                mMainTitle = mMainData.get(childPosition).getTypeName();

                                // An uncached category is fetched and its row is added later by
                                // TYPEID; a cached one gets its row at once. This requires
                                // mArrayList to exist, that is a non-empty menu must have arrived.
                                if (mArrayList.get(childPosition) == null) {
                                    getTypeId(Constants.ACTION_GETQUESTION, contentNum);//主菜单获取当前类下的问题

                                } else {
                                    ListViewModel typeidModel = new ListViewModel();
                                    typeidModel.setTime(getCurrentTime());
                                    typeidModel.setTag(5);
                                    typeidModel.setLeft(true);
                                    typeidModel.setTitle(mMainTitle);
                                    typeidModel.setHotList(mArrayList.get(childPosition));
                                    typeidModel.setChildAdapter(new ChildAdapter(FeedBackMain.this, mArrayList.get(childPosition), null));
                                    mListModel.add(typeidModel);
                                }
                                lvToBottom();
                            }
                        });

                        holder.mLinear_in_left_main.removeAllViews();

                        if (holder.mLinear_in_left_main.getChildCount() == 0) {
                            TextView mainButton = new TextView(mContext);

                            // Here the numbering follows the main-menu entries instead. With 4
                            // entries the button reads "5.[返回主菜单]", with no menu loaded "1.".
                            int mainNum = (mMainData == null ? 0 : mMainData.size()) + 1;//主菜单结束
                            setTextViewStytle(mainButton);
                            mainButton.setText(mainNum + ".[返回主菜单]");

                            holder.mLinear_in_left_main.addView(mainButton);
                            mainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ListViewModel mainMenuModel = new ListViewModel();
                                    mainMenuModel.setTime(getCurrentTime());
                                    mainMenuModel.setTag(1);
                                    mainMenuModel.setLeft(true);
                                    mainMenuModel.setTitle("主菜单");
                                    mainMenuModel.setMainList(mMainData);
                                    mainMenuModel.setChildAdapter(new ChildAdapter(mContext, null, mMainData));
                                    mListModel.add(mainMenuModel);
                                    lvToBottom();

                                }
                            });
                        }

                        break;

                    case 2://用户自己的信息
                        // Right-side bubble for the user's own text; Glide shows the placeholder
                        // while the avatar loads and picks the disk cache strategy automatically.
                        if (mHotData != null) {
                            holder.mLinear_all_left.setVisibility(View.GONE);
                            holder.mLinear_all_right.setVisibility(View.VISIBLE);
                            holder.content_right.setText(mListModel.get(position).getTitle());

                            if (imgUrl != null) {
                                RequestOptions options = new RequestOptions()
                                        .placeholder(R.drawable.kongtouxiang)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                                Glide.with(FeedBackMain.this).load(imgUrl).apply(options).into(holder.img_right);
                            }
                        }

                        break;

                    // Answer row: text only, with the lists and buttons hidden.
                    case 3://问题回答内容
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.GONE);
                        holder.mLinear_in_left.setVisibility(View.GONE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.GONE);
                        holder.content_left_tile.setText(mListModel.get(position).getTitle());

                        holder.mLinear_in_left.removeAllViews();

                        break;

                    // Text row followed by two fixed buttons, leave a message and back to the main
                    // menu.
                    case 4://查询用户输入的问题
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.GONE);
                        holder.mLinear_in_left.setVisibility(View.VISIBLE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.GONE);
                        holder.content_left_tile.setText(mListModel.get(position).getTitle());
                        holder.content_left_tile.setGravity(Gravity.LEFT);

                        holder.mLinear_in_left.removeAllViews();

                        if (holder.mLinear_in_left.getChildCount() == 0) {
                            holder.mLinear_in_left.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            TextView mainMenuButton = new TextView(mContext);
                            TextView messageButton = new TextView(mContext);
                            setTextViewStytle(messageButton);
                            setTextViewStytle(mainMenuButton);
                            messageButton.setText("1.[我要留言]");
                            mainMenuButton.setText("2.[返回主菜单]");

                            holder.mLinear_in_left.addView(messageButton);
                            holder.mLinear_in_left.addView(mainMenuButton);
                            mainMenuButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ListViewModel mainMenuModel = new ListViewModel();
                                    mainMenuModel.setTime(getCurrentTime());
                                    mainMenuModel.setTag(1);
                                    mainMenuModel.setLeft(true);
                                    mainMenuModel.setTitle("主菜单");
                                    mainMenuModel.setMainList(mMainData);
                                    mainMenuModel.setChildAdapter(new ChildAdapter(mContext, null, mMainData));
                                    mListModel.add(mainMenuModel);
                                    lvToBottom();
                                }
                            });

                            // Opens the leave-message screen with the user id and signature.
                            messageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(FeedBackMain.this, FeedBackMessage.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(Constants.USERID, userid);
                                    bundle.putString(Constants.SIGNATURE, signature);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                }
                            });

                        }

                        break;

                    // One category's questions; the click listener finds the category again by
                    // this row's title.
                    case 5://List类下三
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.GONE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.VISIBLE);
                        holder.mLinear_in_left.setVisibility(View.GONE);

                        holder.content_left_tile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        holder.content_left_tile.setText(mListModel.get(position).getTitle());

                        holder.mChildLv.setAdapter(mListModel.get(position).getChildAdapter());

                        holder.mChildLv.setOnItemClickListener(new ItemClickListen(mListModel.get(position).getTitle()));

                        break;

                    // Prompt row: "yes" appends a tag-3 thank-you row, while "no" appends a tag-4
                    // row that brings the leave-message and back buttons.
                    case 6://问题是否解决
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.content_left_tile.setText("请问是否解决了您的问题？");
                        holder.mLinear_in_left.setVisibility(View.GONE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.VISIBLE);

                        // Captured as final so that the click listeners can reach this row's
                        // views.
                        final ViewHolder itemHolder = holder;

                        holder.linear_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ListViewModel okModel = new ListViewModel();
                                okModel.setTime(getCurrentTime());
                                okModel.setTag(3);
                                okModel.setLeft(true);
                                okModel.setTitle("感谢您对游戏的支持，么么哒~");
                                mListModel.add(okModel);
                                // After an answer, the answer container is made non-focusable and
                                // non-clickable.
                                itemHolder.linear_ima_view.setFocusable(false);
                                itemHolder.linear_ima_view.setClickable(false);
                                lvToBottom();
                            }
                        });

                        holder.linear_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ListViewModel noModel = new ListViewModel();
                                noModel.setTime(getCurrentTime());
                                noModel.setTag(4);
                                noModel.setLeft(true);
                                noModel.setTitle("很抱歉没有解决您的问题。您可以进行如下操作或者继续自助查询问题。");
                                mListModel.add(noModel);
                                itemHolder.linear_ima_view.setFocusable(false);
                                itemHolder.linear_ima_view.setClickable(false);
                                lvToBottom();
                            }
                        });

                        break;

                    default:
                        break;
                }
            }


            // Both bubble containers get their alignment on every bind, whatever the tag.
            holder.mLinear_all_left.setGravity(Gravity.LEFT);
            holder.mLinear_all_right.setGravity(Gravity.RIGHT);

            return convertView;
        }

    }

}
