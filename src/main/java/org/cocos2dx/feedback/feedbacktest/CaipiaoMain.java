/*
 * Runs a chat-style self-help screen. Replies, menus and the user's own questions are appended as
 * rows to mListModel and drawn by MyListAdapter, which picks each row's look from its integer tag.
 * Every server call runs synchronously on its own background thread through Retrofit and hands its
 * parsed body to mhandler as a Message whose what field is MAIN, HOT, KEFU, TYPEID or MSG. The
 * handler runs on the main thread and stores each result in fields; once the hot-question list has
 * arrived, it builds the greeting row and sets a fresh adapter. onStart must create mRetrofit from
 * the intent extras, and onResume must create the handler before it starts the fetches, because
 * the threads post to mhandler. Category question lists are fetched on demand and cached by index
 * in mArrayList, so a second visit needs no request.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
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

public class CaipiaoMain extends Activity  implements View.OnClickListener {

    /**
     * Recreated by the handler on each message that arrives while hot data exists. It is null
     * until then, and while it is null the send button does nothing.
     */
    private MyListAdapter mAdapter;
    /**
     * Vertical dots per inch of the real display, set in onStart through measureDisplay.
     * lvToBottom compares it with 350 to decide how many rows may stay stacked from the top.
     */
    private float mYdpi;
    private ListView mlv;
    private TextView mReport;
    private TextView mMessage;
    private TextView mservice;
    private ToggleButton mInput;
    private LinearLayout mEdt_Input;
    private LinearLayout mLinear_Input;
    private Button mSend;
    /**
     * Every chat row in display order. initModelData creates it with the greeting row. After that,
     * rows are only appended, always on the main thread, and MyListAdapter reads them by position.
     */
    private List<ListViewModel> mListModel;
    private EditText mEdtMsg;
    private TextView mTitleBack;
    /**
     * Trimmed text of the input box, kept current by the TextWatcher set in onResume. Clearing the
     * box resets it to an empty string.
     */
    private String mMsg;
    /**
     * Name of the category last tapped in a main menu row. It becomes the title of a category row
     * that is built from the cache.
     */
    private String mMainTitle;
    /**
     * userid, signature and kefu_base_url come from the launching intent in onStart and are
     * forwarded to the report and message screens.
     */
    private int userid;
    private String signature;
    private String kefu_base_url;
    /**
     * Slot i holds the questions of the i-th main category once they are fetched. The MAIN handler
     * sizes and resets it, and saveTypeList fills it.
     */
    private  List<List<FeedBackBeanHot>>  mArrayList;
    /**
     * Content of the answer most recently appended by addAnswerModels.
     */
    private  String mContent;
    /**
     * Avatar address taken from the extras. When it is non-null, Glide loads it into the
     * right-hand rows.
     */
    private  String imgUrl;
    // kefu
    private String mKefu53;
    /**
     * Text shown in the dialog behind the service button. When it is empty, that button loads a
     * web page instead.
     */
    private String mKefuinfo;
    /**
     * Greeting text for the first row. An empty value falls back to the built-in greeting.
     */
    private String mKefudesc;
    /**Retrofit: RetrofitUtil */
    private RetrofitUtil mRetrofit;
    /**http Handler*/
    private Handler mhandler;
    /**http data main */
    List<FeedBackBeanMain> mMainData;
    /**http data hot */
    List<FeedBackBeanHot> mHotData ;
    /**http data msg */
    List<FeedBackBeanHot> mMsgData;
    /** msg int 常量*/
    private final int MAIN=0;
    private final int HOT=1;
    private final int MSG=2;
    private final int KEFU=3;
    private final int TYPEID=4;



    /**
     * Builds mhandler, the only place where fetched data enters the screen. Each case stores its
     * payload and may return early on a null or empty list. An early return also skips the adapter
     * rebuild at the bottom, so an empty reply leaves the list exactly as it was.
     */
    private void getData() {

        mhandler=new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what){
                    case MAIN:
                        mMainData = (List<FeedBackBeanMain>) msg.obj;
                        try {
                            // An empty menu returns here, leaving mMainData null or empty for the
                            // menu rows and ItemClickListen.
                            if (mMainData == null || mMainData.size() == 0) {
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // mArrayList holds one slot per main category, in the same order as
                        // mMainData. A null slot means that category's question list has not been
                        // fetched yet. A later MAIN message for a menu of the same size keeps the
                        // filled slots, which the rows on screen still read.
                        if(mArrayList != null && mArrayList.size() == mMainData.size()) break;
                        // Example: a menu of four categories gives the slots null, null, null,
                        // null. A later tap on the third category fetches its list into slot 2.
                        mArrayList=new ArrayList<>();
                        for (int i = 0; i < mMainData.size(); i++) {
                            mArrayList.add(i,null);

                        }


                        break;
                    case HOT:
                        // Hot questions for the greeting row. Their arrival is what lets the
                        // adapter be built below.
                        mHotData = (List<FeedBackBeanHot>) msg.obj;
                        try {
                            if (mHotData == null || mHotData.size() == 0) {
                                return;
                            }
                        }catch (Exception e){e.printStackTrace();}

                        break;

                    case KEFU:
                        KeFuInfo kefu = (KeFuInfo) msg.obj;
                        // A failed reply has no body or no data and changes nothing. Any of the
                        // three fields may still be null or empty, and the readers check for that.
                        if(kefu == null || kefu.getData() == null) break;
                        mKefu53 = kefu.getData().getKefu53();
                        mKefuinfo = kefu.getData().getKefuinfo();
                        mKefudesc = kefu.getData().getKefudesc();
                        break;
                    case TYPEID:
                        List<FeedBackBeanHot> mTypeId = (List<FeedBackBeanHot>) msg.obj;
                        // arg1 carries the 1-based category number sent by getTypeId, and
                        // subtracting one gives the slot. For example, tapping the third category
                        // sends 3 and fills slot 2.
                        int typeid = msg.arg1-1;
                        try {
                            if(mTypeId ==null || mTypeId.size() ==0){
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Fills only an empty slot, so a second reply for a category that is
                        // already cached adds no row.
                        saveTypeList(typeid,mTypeId);
                        break;


                    case MSG:
                        // Answers to a typed question. Each one becomes a tag-4 row, whose buttons
                        // open the message screen or add a main menu row.
                        mMsgData = (List<FeedBackBeanHot>) msg.obj;
                        // a null body was already answered with the "not found" entry
                        if(mMsgData != null){
                            for(FeedBackBeanHot feedBackBeanHot : mMsgData){
                                ListViewModel mod = new ListViewModel();
                                mod.setTime(getCurrentTime());
                                mod.setTag(4);
                                mod.setLeft(true);
                                String title = feedBackBeanHot.getIssueTitle();
                                String content = feedBackBeanHot.getIssueContent();


                                // Title and content share one bubble, separated by a line break.
                                mod.setTitle(title+"\n"+content);
                                mListModel.add(mod);
                                lvToBottom();
                            }
                        }
                        // Clears the input once the reply is handled. The TextWatcher then resets
                        // mMsg as well.
                        mEdtMsg.setText("");
                        break;
                }
                // Runs after every message that did not return early. initModelData adds the
                // greeting row only the first time, so the greeting captures whatever mKefudesc
                // and mMainData hold at that moment. If HOT arrives before KEFU, the greeting
                // keeps the built-in text. A new adapter is set every time, which redraws all
                // rows.
                if(mHotData != null ){
                    initModelData();
                    mAdapter = new MyListAdapter(CaipiaoMain.this);
                    mlv.setAdapter(mAdapter);
                    // With two rows or fewer, the list is drawn from the top.
                    if( mListModel.size()<=2){
                          mlv.setStackFromBottom(false);
                    }

                }

            }
        };
    }

    /**
     * Fetches the main category menu on a new thread with a blocking call and posts the body as a
     * MAIN message. An IOException is only logged and posts nothing. An unsuccessful HTTP reply
     * gives a null body, which the handler ignores.
     */
    private void initMainData() {
        final IService iService = mRetrofit.create(IService.class);

        new Thread(new Runnable() {
            @Override
            public void run() {
        Call<List<FeedBackBeanMain>> main = iService.getMain();
                try {
                    Response<List<FeedBackBeanMain>> response = main.execute();
                    List<FeedBackBeanMain> mMainList = response.body();
                    Message mainMessage  =Message.obtain();
                    mainMessage.obj=mMainList;
                    mainMessage.what=MAIN;
                    mhandler.sendMessage(mainMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same pattern for the service info: the KeFuInfo body, possibly null, goes out as a KEFU
     * message.
     */
    private void initKeFu() {
        final IService iService = mRetrofit.create(IService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<KeFuInfo> keFu = iService.getKeFu();
                try {
                    Response<KeFuInfo> response = keFu.execute();
                    KeFuInfo s = response.body();
                    Message kefuMessage  =Message.obtain();
                    kefuMessage.obj=s;
                    kefuMessage.what=KEFU;
                    mhandler.sendMessage(kefuMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the hot questions and posts them as a HOT message. This is the only source of
     * mHotData, so if this fetch fails the list never gets rows.
     */
    private void initHotData() {
        final IService iService = mRetrofit.create(IService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<List<FeedBackBeanHot>> hotCall = iService.getHot();
                try {
                    Response<List<FeedBackBeanHot>> hotResponse = hotCall.execute();
                    List<FeedBackBeanHot> mHotList = hotResponse.body();
                    Message hotMessage  =Message.obtain();
                    hotMessage.obj  =   mHotList;
                    hotMessage.what =   HOT;
                    mhandler.sendMessage(hotMessage);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Fetches the questions of one category. id is the 1-based category number. It is sent with
     * the action string s and echoed in arg1, so the handler knows which slot the reply fills.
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
                    Message typeMessage  =Message.obtain();
                    typeMessage.what=TYPEID;
                    typeMessage.obj=mTypeId;
                    typeMessage.arg1=id;
                    mhandler.sendMessage(typeMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the typed question msg with action s on a new thread and posts the matches as a MSG
     * message. When there are no matches, the fallback row is posted first.
     */
    private void initMsgData(final String s, String msg){
        final IService iService = mRetrofit.create(IService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<List<FeedBackBeanHot>> question = iService.getQuestion(s, msg);
                try {
                    Response<List<FeedBackBeanHot>> msgResponse = question.execute();
                    List<FeedBackBeanHot> mdata = msgResponse.body();
                    // A null or empty body gets the fallback row, posted to the main thread ahead of
                    // MSG. The MSG handler then only adds rows for real results, and an empty list
                    // adds none.
                    if(mdata == null || mdata.size() == 0){
                        ListViewModel mod = new ListViewModel();
                        mod.setTag(4);
                        mod.setLeft(true);
                        mod.setTitle("很抱歉未能找到您需要的答案，您可以进行如下操作，或继续询问其他问题。");
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListModel.add(mod);
                            }
                        });
                    }
                    Message msgMessage  =Message.obtain();
                    msgMessage.what=MSG;
                    msgMessage.obj=mdata;
                    mhandler.sendMessage(msgMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Adds the greeting row (tag 0) on the first call only; later calls find mListModel already
     * set and do nothing. The row keeps references to the menu and hot lists as they are at that
     * moment.
     */
    private void initModelData(){
        if(mListModel==null){
            mListModel=new ArrayList<>();
            ListViewModel mod_0_ = new ListViewModel();
            mod_0_.setTime(getCurrentTime());
            mod_0_.setTag(0);
            mod_0_.setLeft(true);
            if(TextUtils.isEmpty(mKefudesc)){
                mod_0_.setTitle("亲爱的玩家，您好，以下是最近大家咨询小雅较多的问题，若是无法帮到您，还请点击“返回菜单”，查找您是需要的了解的信息，或可以点击下方的“留言回  复”提交您的问题，可将问题反馈给小雅，小雅看到会第一时间回复您消息哦~");
            }else{
                mod_0_.setTitle(mKefudesc);
            }

            mod_0_.setMainList(mMainData);
            mod_0_.setHotList(mHotData);
            // The child adapter gets the hot list and null. Main menu rows pass null and the menu
            // list instead.
            ChildAdapter mChild_Adapter = new ChildAdapter(this ,mHotData,null);
            mod_0_.setChildAdapter(mChild_Adapter);
            mListModel.add(mod_0_);
        }

    }


    /**
     * Only binds views. Listeners and data are set in onResume, and intent extras are read in
     * onStart.
     */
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
     * All five views share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    private void initListener() {
        mSend.setOnClickListener(this);
        mReport.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mservice.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
    }

    /**
     * Reads the launch extras each time the activity starts. Without extras, the fields keep their
     * earlier values. An empty base address shows a toast and leaves mRetrofit as it was, so on a
     * first start nothing is fetched.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        if(extras != null ){
            userid  = extras.getInt(Constants.USERID) ;
            signature   =   extras.getString(Constants.SIGNATURE);
            kefu_base_url   =   extras.getString(Constants.KEFUBASEURL);
            imgUrl   =   extras.getString(Constants.IMG_URL);
        }
        if(!TextUtils.isEmpty(kefu_base_url)){
            mRetrofit = RetrofitUtil.getInstance(kefu_base_url);
        }else{
            Toast.makeText(this,"客服地址不存在",Toast.LENGTH_SHORT).show();
        }
        // Sets mYdpi before any row can be added and passed to lvToBottom.
        measureDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new handler replaces the old one on each resume, before the fetches start again.
        // mListModel survives, so earlier chat rows are kept.
        getData();
        // The three fetches run in parallel, so their replies may reach the handler in any order.
        if(mRetrofit !=null){
            initMainData();
            initHotData();
            initKeFu();
        }
        // Runs on every resume. setOnClickListener replaces the previous listener, so the click
        // listeners do not pile up.
        initListener();

        // ToggleButton
        mInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mEdt_Input.setVisibility(View.VISIBLE);
                    mLinear_Input.setVisibility(View.GONE);
                }else{
                    mEdt_Input.setVisibility(View.GONE);
                    mLinear_Input.setVisibility(View.VISIBLE);
                }
            }
        });
        //输入框
        mEdtMsg.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                // Updated on every edit, so mMsg matches the box whenever Send is pressed.
                mMsg = mEdtMsg.getText().toString().trim();

            }
        });
    }

    /**
     * Dispatches clicks from the five views registered in initListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the report screen, passing the user id, signature and base address.
            case R.id.tx_report:
                Intent reportIntent = new Intent(CaipiaoMain.this, FeedBackReport.class) ;
                Bundle bundle =new Bundle();
                bundle.putInt(Constants.USERID,userid);
                bundle.putString(Constants.SIGNATURE,signature);
                bundle.putString(Constants.KEFUBASEURL,kefu_base_url);
                reportIntent.putExtras(bundle);
                startActivity(reportIntent);
                break;
            // Opens the message screen with the same three values.
            case R.id.tx_message:
                Intent msgIntent = new Intent(CaipiaoMain.this, FeedBackMessage.class) ;
                Bundle msgBundle =new Bundle();
                msgBundle.putInt(Constants.USERID,userid);
                msgBundle.putString(Constants.SIGNATURE,signature);
                msgBundle.putString(Constants.KEFUBASEURL,kefu_base_url);
                msgIntent.putExtras(msgBundle);
                startActivity(msgIntent);
                break;
            case R.id.tx_service:
                // With no service text, the layout's WebView loads a fixed page with JavaScript
                // and DOM storage enabled. Otherwise a dialog shows the text.
                if(TextUtils.isEmpty(mKefuinfo)){
                    WebView webView = (WebView)findViewById(R.id.webView);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    webSettings.setDomStorageEnabled(true);
                    webView.loadUrl("https://www.baidu.com");
                }else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("请联系客服");
                    alertDialogBuilder.setMessage(mKefuinfo);
                    alertDialogBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog cannot be cancelled, so only its confirm button closes it.
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;
            case R.id.title_back:
                this.finish();
                break;
            case R.id.btn_send:
                // Send works only once the adapter exists, that is, after the hot questions have
                // arrived; before that a press does nothing. Input made only of spaces is trimmed
                // to empty and gets the toast.
                if(mAdapter !=null){
                    if(TextUtils.isEmpty(mMsg)){
                        Toast.makeText(this,"无输入内容",Toast.LENGTH_SHORT).show();
                    }else{
                        ListViewModel mod_send = new ListViewModel();
                        // Tag 2 draws the user's text on the right.
                        mod_send.setTag(2);
                        mod_send.setLeft(false);
                        mod_send.setTitle(mMsg);
                        mListModel.add(mod_send);
                        mAdapter.notifyDataSetChanged();
                        // mMsg is sent before the box is cleared. Clearing fires the TextWatcher,
                        // which sets mMsg to empty, so a second press without typing gets the
                        // toast.
                        initMsgData(Constants.ACTION_GETQUESTION, mMsg);
                        mEdtMsg.setText("");

                    }

                }
                break;
            default:
                break;
        }
    }
    private void call(String phone){
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Decides whether the list stacks from the bottom, so the newest row is visible, and then
     * redraws. On screens under 350 vertical dpi the list stays stacked from the top only up to
     * two rows; on others, up to three. For example, three rows stack from the bottom at 320 dpi
     * but from the top at 400 dpi.
     */
    private void lvToBottom(){
        if(mYdpi<350){
            if(mListModel.size()<=2){
                mlv.setStackFromBottom(false);
                mAdapter.notifyDataSetChanged();
            }else{
                // setStackFromBottom asks for a new layout only when the value changes. Turning it
                // off first makes the following true a real change, which lays the list out again
                // at its last row.
                if(mlv.isStackFromBottom()){
                    mlv.setStackFromBottom(false);
                }
                mlv.setStackFromBottom(true);
                mAdapter.notifyDataSetChanged();
            }

        }else{
            if(mListModel.size()<=3){
                mlv.setStackFromBottom(false);
                mAdapter.notifyDataSetChanged();
            }else{
                if(mlv.isStackFromBottom()){
                    mlv.setStackFromBottom(false);
                }
                mlv.setStackFromBottom(true);
                mAdapter.notifyDataSetChanged();
            }

        }

    }
    /**
     * Styles a text view used as a menu button: no background, clickable, 14sp, left-aligned, with
     * vertical padding. setBackground exists only from API 16, hence the version check.
     */
    private void setTextViewStytle(TextView tp){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tp.setBackground(null);
        }
        tp.setClickable(true);
        tp.setTextSize(14);
        tp.setTextColor(getResources().getColor(R.color.textColor));
        tp.setGravity(Gravity.LEFT);
        tp.setPadding(0, 8, 0, 8);
    }
    /**
     * Timestamp for rows: two-digit month and day, then 24-hour hours and minutes, in the device's
     * default time zone.
     */
    private String getCurrentTime(){
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String currtime = sDateFormat.format(new Date());
        return currtime;
    }
    /**
     * Appends the answer to the question at position in mData (tag 3), then the "was it solved"
     * prompt (tag 6). position must be a valid index into mData, and a null list adds nothing.
     */
    private void addAnswerModels(int position, List<FeedBackBeanHot> mData){

        if(mData !=null){
            ListViewModel mod_content = new ListViewModel();
            mod_content.setTime(getCurrentTime());
            mod_content.setTag(3);
            mod_content.setLeft(true);
            mContent = mData.get(position).getIssueContent();
            mod_content.setTitle(mContent);
            mListModel.add(mod_content);
            ListViewModel mod_ask = new ListViewModel();
            mod_ask.setTime(getCurrentTime());
            mod_ask.setTag(6);
            mod_ask.setLeft(true);
            mListModel.add(mod_ask);
            lvToBottom();
        }
}

    /**
     * Reads the full display metrics, including system bars, through getRealMetrics, which needs
     * API 17. Only ydpi is kept in a field.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void measureDisplay() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        int widthPixels = metric.widthPixels;
        int heightPixels = metric.heightPixels;
        float density = metric.density;
        int densityDpi = metric.densityDpi;
        float xdpi = metric.xdpi;
        mYdpi = metric.ydpi;
    }

    /**
     * Caches a fetched category list in its slot and appends a category row (tag 5) titled with
     * that category's name. Nothing happens if the list is null or the slot is already filled.
     */
    private void saveTypeList(int typeid,List<FeedBackBeanHot> mTypeData) {

        if(mTypeData!=null && mArrayList.get(typeid) ==null){
            // Removing and then inserting at the same index replaces the slot without shifting the
            // other slots.
            mArrayList.remove(typeid);
            mArrayList.add(typeid,mTypeData);
            ListViewModel mod_typeId = new ListViewModel();
            mod_typeId.setTime(getCurrentTime());
            mod_typeId.setTag(5);
            mod_typeId.setLeft(true);
            // mMainData must still hold the menu whose index the request used, so that the title
            // matches the slot.
            mod_typeId.setTitle(mMainData.get(typeid).getTypeName());
            mod_typeId.setHotList(mArrayList.get(typeid));
            ChildAdapter typeId_Adapter = new ChildAdapter(this ,mArrayList.get(typeid),null);
            mod_typeId.setChildAdapter(typeId_Adapter);
            mListModel.add(mod_typeId);
            lvToBottom();
        }
    }


    /**
     * Serves mListModel directly, so an append followed by notifyDataSetChanged shows the new row.
     * Item ids are simply positions.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;
        public MyListAdapter(Context context) {
            mContext = context;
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
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CaipiaoMain.this, R.layout.lv_item, null);
                holder.time =  (TextView) convertView.findViewById(R.id.time);
                holder.img_right =   (ImageView) convertView.findViewById(R.id.img_right);
                holder.content_right   =   (TextView) convertView.findViewById(R.id.tv_right);
                holder.mLinear_in_left =   (LinearLayout) convertView.findViewById(R.id.linear_btn);
                holder.content_left_tile   =   (TextView) convertView.findViewById(R.id.tv_left_title);
                holder.mLinear_all_left =   (LinearLayout) convertView.findViewById(R.id.linear_all_left);
                holder.mLinear_in_left_main =   (LinearLayout) convertView.findViewById(R.id.linear_btn_main);
                holder.mChildLv =   (MyListView) convertView.findViewById(R.id.linear_btn_typehot);
                holder.mLinear_all_right =   (LinearLayout) convertView.findViewById(R.id.linear_all_right);
                holder.linear_ima_view =   (LinearLayout) convertView.findViewById(R.id.linear_ima_view);
                holder.linear_ok =   (LinearLayout) convertView.findViewById(R.id.linear_ok);
                holder.linear_no =   (LinearLayout) convertView.findViewById(R.id.linear_no);
                convertView.setTag(holder);
            } else {
                holder= (ViewHolder) convertView.getTag();
            }
            // The time is set before the tag switch, so every row gets it.
            holder.time.setText(mListModel.get(position).getTime());

            if(mListModel!= null && mListModel.size()!=0 ){
                final int tag = mListModel.get(position).getTag();
                switch (tag){
                    // Greeting row: the title, the hot questions in a child list, and one extra
                    // button.
                    case 0:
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
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // This position is the index within the hot list, not the position
                                // of the outer row.
                                addAnswerModels(position,mHotData);
                                // Marks the tapped hot question as clicked.
                                mHotData.get(position).setClicked(true);
                            }
                        });
                        mListModel.get(position).getChildAdapter().notifyDataSetChanged();
                        // A recycled container may still hold buttons from an earlier row, so it
                        // is emptied first. The count check then always holds, and exactly one
                        // button is added.
                        holder.mLinear_in_left.removeAllViews();
                        if(holder.mLinear_in_left.getChildCount()==0){
                            final TextView btn_main =new TextView(mContext);
                            // Numbered after the hot questions: with five hot questions it becomes
                            // button 6.
                            int num_main = mHotData.size()+1;
                            setTextViewStytle(btn_main);
                            btn_main.setText(num_main+".[返回主菜单]");
                            holder.mLinear_in_left.addView(btn_main);
                            btn_main.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Appends a main menu row (tag 1). Its child adapter gets no
                                    // hot list and the menu list.
                                    ListViewModel mod_main_menu = new ListViewModel();
                                    mod_main_menu.setTime(getCurrentTime());
                                    mod_main_menu.setTag(1);
                                    mod_main_menu.setLeft(true);
                                    mod_main_menu.setTitle("主菜单");
                                    mod_main_menu.setMainList(mMainData);
                                    ChildAdapter mChild_Adapter = new ChildAdapter(mContext, null, mMainData);
                                    mod_main_menu.setChildAdapter(mChild_Adapter);
                                    mListModel.add(mod_main_menu);
                                    lvToBottom();
                                }
                            });
                        }
                        break;
                    // Main menu row: the category list and a back button that adds another main
                    // menu row.
                    case 1:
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
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Categories are numbered from 1 for the server, so position 0
                                // becomes 1.
                                int contentNum = position+1;
                                mMainData.get(position).setClicked(true);
                                // A cached category's row below takes this title; saveTypeList
                                // titles a fetched one by its own slot.
                                mMainTitle = mMainData.get(position).getTypeName();
                                // An empty slot starts a fetch, and the reply adds the row later
                                // through saveTypeList. A filled slot adds the category row at
                                // once from the cache.
                                if(mArrayList.get(position) ==null){
                                    getTypeId(Constants.ACTION_GETQUESTION,contentNum);
                                }else{
                                    ListViewModel mod_typeId = new ListViewModel();
                                    mod_typeId.setTime(getCurrentTime());
                                    mod_typeId.setTag(5);
                                    mod_typeId.setLeft(true);
                                    mod_typeId.setTitle(mMainTitle);
                                    mod_typeId.setHotList( mArrayList.get(position));
                                    ChildAdapter typeId_Adapter = new ChildAdapter(CaipiaoMain.this,mArrayList.get(position),null);
                                    mod_typeId.setChildAdapter(typeId_Adapter);
                                    mListModel.add(mod_typeId);
                                }
                                // For a fetch, the list is redrawn now and again when saveTypeList
                                // adds the row.
                                lvToBottom();

                            }
                        });
                        holder.mLinear_in_left_main.removeAllViews();
                        if(holder.mLinear_in_left_main.getChildCount()==0){
                            final TextView btn_main =new TextView(mContext);
                            // Numbered after the main categories. For example, 4 categories give
                            // it the number 5, no menu loaded the number 1.
                            int num_main = (mMainData == null ? 0 : mMainData.size())+1;
                            setTextViewStytle(btn_main);
                            btn_main.setText(num_main+".[返回主菜单]");
                            holder.mLinear_in_left_main.addView(btn_main);
                            btn_main.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ListViewModel mod_main_menu = new ListViewModel();
                                    mod_main_menu.setTime(getCurrentTime());
                                    mod_main_menu.setTag(1);
                                    mod_main_menu.setLeft(true);
                                    mod_main_menu.setTitle("主菜单");
                                    mod_main_menu.setMainList(mMainData);
                                    ChildAdapter mChild_Adapter = new ChildAdapter(mContext, null, mMainData);
                                    mod_main_menu.setChildAdapter(mChild_Adapter);
                                    mListModel.add(mod_main_menu);
                                    lvToBottom();
                                }
                            });
                        }
                        break;
                    // User message on the right, with the avatar when imgUrl is set. Glide shows
                    // the placeholder until the image loads.
                    case 2:
                        if(mHotData!=null){
                            holder.mLinear_all_left.setVisibility(View.GONE);
                            holder.mLinear_all_right.setVisibility(View.VISIBLE);
                            holder.content_right.setText(mListModel.get(position).getTitle());
                            if(imgUrl !=null){
                                RequestOptions options = new RequestOptions()
                                        .placeholder(R.drawable.kongtouxiang)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                                Glide.with(CaipiaoMain.this)
                                        .load(imgUrl)
                                        .apply(options)
                                        .into(holder.img_right);
                            }

                        }

                        break;
                    // Plain answer: only the title text is shown, and the child list and button
                    // areas are hidden.
                    case 3:
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.GONE);
                        holder.mLinear_in_left.setVisibility(View.GONE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.GONE);
                        holder.content_left_tile.setText(mListModel.get(position).getTitle());
                        holder.mLinear_in_left.removeAllViews();
                        break;

                    // Fallback reply with two numbered buttons: one opens the message screen, the
                    // other adds a main menu row.
                    case 4:
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.GONE);
                        holder.mLinear_in_left.setVisibility(View.VISIBLE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.GONE);
                        holder.content_left_tile.setText(mListModel.get(position).getTitle());
                        holder.content_left_tile.setGravity(Gravity.LEFT);
                        holder.mLinear_in_left.removeAllViews();
                        if(holder.mLinear_in_left.getChildCount()==0){
                            holder.mLinear_in_left.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                            final TextView btn_main_menu =new TextView(mContext);
                            final TextView btn_message =new TextView(mContext);
                            setTextViewStytle(btn_message);
                            setTextViewStytle(btn_main_menu);
                            btn_message.setText("1.[我要留言]");
                            btn_main_menu.setText("2.[返回主菜单]");
                            holder.mLinear_in_left.addView(btn_message);
                            holder.mLinear_in_left.addView(btn_main_menu);
                            btn_main_menu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ListViewModel mod_main_menu = new ListViewModel();
                                    mod_main_menu.setTime(getCurrentTime());
                                    mod_main_menu.setTag(1);
                                    mod_main_menu.setLeft(true);
                                    mod_main_menu.setTitle("主菜单");
                                    mod_main_menu.setMainList(mMainData);
                                    ChildAdapter mChild_Adapter = new ChildAdapter(mContext, null, mMainData);
                                    mod_main_menu.setChildAdapter(mChild_Adapter);
                                    mListModel.add(mod_main_menu);
                                    lvToBottom();
                                }
                            });
                            btn_message.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the message screen with the user id and signature.
                                    Intent intent = new Intent(CaipiaoMain.this,FeedBackMessage.class);
                                    Bundle bundle =new Bundle();
                                    bundle.putInt(Constants.USERID,userid);
                                    bundle.putString(Constants.SIGNATURE,signature);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                        break;
                    // Category row: its question list, with taps handled by an ItemClickListen
                    // keyed on the row's title.
                    case 5:
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.GONE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.VISIBLE);
                        holder.mLinear_in_left.setVisibility(View.GONE);
                        holder.content_left_tile.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                        holder.content_left_tile.setText(mListModel.get(position).getTitle());
                        holder.mChildLv.setAdapter(mListModel.get(position).getChildAdapter());
                        holder.mChildLv.setOnItemClickListener(new ItemClickListen(mListModel.get(position).getTitle()));
                        break;
                    // Feedback prompt: the yes area adds a thank-you row (tag 3), and the no area
                    // adds a fallback row (tag 4) with its two buttons.
                    case 6:
                        holder.mLinear_all_left.setVisibility(View.VISIBLE);
                        holder.mLinear_all_right.setVisibility(View.GONE);
                        holder.content_left_tile.setText("请问是否解决了您的问题？");
                        holder.mLinear_in_left.setVisibility(View.GONE);
                        holder.mLinear_in_left_main.setVisibility(View.GONE);
                        holder.mChildLv.setVisibility(View.GONE);
                        holder.linear_ima_view.setVisibility(View.VISIBLE);
                        final ViewHolder itemHolder = holder;
                        holder.linear_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ListViewModel mod = new ListViewModel();
                                mod.setTime(getCurrentTime());
                                mod.setTag(3);
                                mod.setLeft(true);
                                mod.setTitle("感谢您对游戏的支持，么么哒~");
                                mListModel.add(mod);
                                // After an answer, the row's feedback area is made non-clickable.
                                // The view is captured through itemHolder because the listener runs
                                // after getView returns.
                                itemHolder.linear_ima_view.setFocusable(false);
                                itemHolder.linear_ima_view.setClickable(false);
                                lvToBottom();
                            }
                        });
                        holder.linear_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ListViewModel mod = new ListViewModel();
                                mod.setTime(getCurrentTime());
                                mod.setTag(4);
                                mod.setLeft(true);
                                mod.setTitle("很抱歉没有解决您的问题。您可以进行如下操作或者继续自助查询问题。");
                                mListModel.add(mod);
                                itemHolder.linear_ima_view.setFocusable(false);
                                itemHolder.linear_ima_view.setClickable(false);
                                lvToBottom();
                            }
                        });
                        break;
                }
            }
            // Left rows hug the left edge and right rows hug the right edge.
            holder.mLinear_all_left.setGravity(Gravity.LEFT);
            holder.mLinear_all_right.setGravity(Gravity.RIGHT);
            return convertView;
        }
    }
    /**
     * Handles taps in a category row. The row knows only its title, so the constructor maps each
     * category name in mMainData to its index, and onItemClick looks the title up to find the
     * cached list in mArrayList.
     */
    private  final class ItemClickListen implements AdapterView.OnItemClickListener{
        private String title;
        private HashMap<String,Integer> mCheckedMap;


        public ItemClickListen(String title){
            this.title=title;
            chooseType();
        }

        /**
         * Built once at construction. A repeated name keeps its last index. Example: names A, B, C
         * map A to 0, B to 1 and C to 2.
         */
        private void chooseType() {
            mCheckedMap=new HashMap<>();
            mCheckedMap.clear();
            int i=0;
            for(FeedBackBeanMain mainTitle : mMainData){
                mCheckedMap.put(mainTitle.getTypeName(),i++);
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The title must be a category name that was in mMainData when the listener was built.
            // Category rows take their titles from mMainData, so the lookup matches the slot the
            // list was cached in.
            int typeid = mCheckedMap.get(title);
            // The slot is filled, because a category row is added only after its list has been
            // cached.
            addAnswerModels(position,mArrayList.get(typeid));
            mArrayList.get(typeid).get(position).setClicked(true);

            lvToBottom();

            }
    }

    /**
     * Holds the views of one inflated row, so recycled rows skip findViewById.
     */
    public static final class ViewHolder {
        public TextView time;
        public TextView content_left_tile;
        public TextView content_right;
        public LinearLayout mLinear_in_left_main;
        public MyListView mChildLv;
        public LinearLayout mLinear_in_left;
        public LinearLayout mLinear_all_left;
        public LinearLayout mLinear_all_right;
        public LinearLayout linear_ima_view;
        public LinearLayout linear_no;
        public LinearLayout linear_ok;
        public ImageView img_right;
    }

}
