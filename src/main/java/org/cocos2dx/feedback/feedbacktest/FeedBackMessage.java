/*
 * Lets a user send a feedback message and open their message history. onStart reads the user id,
 * signature and server base URL from the launching Intent, creates the main-thread handler and
 * then fetches the question types on a worker thread; the handler turns the reply into
 * mTypeIdData, the names shown in a bottom wheel dialog. Text watchers and the dialog's complete
 * button keep contact, messagecontent and messagetype in step with the inputs and color the submit
 * button green only when all three are non-empty, the same test onClick applies before upload
 * posts the message asynchronously. The history link swaps in FeedBackMsgHis.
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
import org.cocos2dx.feedback.model.MessageUpLoad;
import org.cocos2dx.feedback.utils.Constants;
import org.cocos2dx.feedback.utils.RetrofitUtil;
import org.cocos2dx.feedback.utils.customView.wheelView.WheelView;
import org.cynelin.psdqp.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackMessage extends Activity  implements View.OnClickListener {

    private LinearLayout mHis_Message;
    /**
     * userid and signature are sent with the upload; base_url picks the server for the type
     * request, the upload and the history fragment.
     */
    private int userid;
    private String signature;
    /**
     * Stamped in initData on every resume, so an upload carries the moment the screen last
     * resumed, as month-day hour:minute, not the moment of the tap.
     */
    private String time;
    private EditText mMsg_Contact;
    private Button mMsg_typename;
    private EditText mMsg_Content;
    private Button mSubmit;
    /**
     * Trimmed text of the two input fields and the picked type name; each is refreshed by its own
     * listener, and a null or empty value in any of them keeps submit from uploading.
     */
    private String contact;
    private String messagecontent;
    private String messagetype;
    /**
     * Wheel index minus 2; upload sends it plus 1 as the type id.
     */
    private int mPosition;
    private View mCustomView;
    private TextView mTitleBack;
    private FeedBackMsgHis mFeedBackHis;
    private TextView mTx_Msg_Line1;
    private TextView mTx_Msg;
    private String base_url;
    /**
     * Type names from the server; stays null until a non-empty reply arrives, which the type
     * button checks before opening the wheel.
     */
    List<String> mTypeIdData;
    private Handler mhandler;
    private TextView mDialogTitle;
    private TextView mDialogComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_feedback);
        mHis_Message=(LinearLayout) findViewById(R.id.liner_message_his);
        mTitleBack=(TextView) findViewById(R.id.title_back);
        mSubmit = (Button) findViewById(R.id.btn_message_submit);
        mMsg_Contact = (EditText) findViewById(R.id.edt_message_information);
        mMsg_Content = (EditText) findViewById(R.id.edt_message_content);
        mMsg_typename = (Button) findViewById(R.id.btn_message_type);
        mTx_Msg_Line1=(TextView) findViewById(R.id.tx_msg_line1);
        mTx_Msg=(TextView) findViewById(R.id.tx_msg);
        mTx_Msg_Line1.setBackgroundColor(getResources().getColor(R.color.back_green));
        mTx_Msg.setTextColor(getResources().getColor(R.color.back_green));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getExtras returns null when the Intent has no extras, so the launcher must supply
        // USERID, SIGNATURE and KEFUBASEURL.
        Bundle bundle = getIntent().getExtras();
        userid = bundle.getInt(Constants.USERID);
        signature = bundle.getString(Constants.SIGNATURE);
        base_url = bundle.getString(Constants.KEFUBASEURL);
        // The handler is created before the thread that posts to it starts. onStart runs each time
        // the screen becomes visible, so the type list is fetched again every time.
        getTypeIdData();
        initTypeIdData("GetQuestionType", 2);
        initListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * This is created in onStart on the main thread, before the request it answers, so handleMessage
     * runs on the UI thread. It receives the result that initTypeIdData posts with what = 0.
     */
    private void getTypeIdData() {
        mhandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        final List<FeedBackBeanMain> typeIdData = (List<FeedBackBeanMain>) msg.obj;
                        // A null list comes from an I/O error or an HTTP error status, where
                        // body() is null; either case shows the toast and keeps the previous
                        // mTypeIdData, so on a first load it stays null.
                        if (typeIdData == null || typeIdData.size() == 0) {
                            Toast.makeText(FeedBackMessage.this,"抱歉，小蜜的网络可能太忙了或服务器出问题了，请稍等片刻。。。",Toast.LENGTH_SHORT).show();
                        }else {
                            // Builds a fresh list of names in server order, replacing the old list
                            // rather than adding to it.
                            mTypeIdData=new ArrayList<String>(){{
                                for (FeedBackBeanMain typeName : typeIdData) {
                                    add(typeName.getTypeName());
                                }
                            }};
                        }
                        break;
                }
            }
        };
    }

    private void initTypeIdData(final String s, final int typeid) {
        RetrofitUtil retrofit = RetrofitUtil.getInstance(base_url);
        final IService iService = retrofit.create(IService.class);
        // execute() blocks, so the call runs on a new thread; Android rejects network work on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<List<FeedBackBeanMain>> questionTpye = iService.getQuestionTpye(s, typeid);
                try {
                    Response<List<FeedBackBeanMain>> response = questionTpye.execute();
                    List<FeedBackBeanMain> mdata = response.body();
                    if (mdata != null) {
                        if (mdata.size() == 0) {
                        }
                    }
                    // The list is sent even when null, as after a network error; the handler
                    // decides whether that is an error.
                    Message message = Message.obtain();
                    message.obj=mdata;
                    message.what=0;
                    mhandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    // sendEmptyMessage(0) leaves obj null, which the handler treats like an empty
                    // reply and answers with the toast.
                    mhandler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    private void initListener() {
        mSubmit.setOnClickListener(this);
        mHis_Message.setOnClickListener(this);
        mMsg_typename.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
    }

    private void initData() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        time = format.format(new Date());
        // The two watchers and the dialog's complete button repeat the same three-field test,
        // since any of them may be the last input to change; each first refreshes only its own
        // field.
        mMsg_Content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                messagecontent = mMsg_Content.getText().toString().trim();
                if (!TextUtils.isEmpty(contact)&&!TextUtils.isEmpty(messagecontent)&&!TextUtils.isEmpty(messagetype)) {
                    mSubmit.setBackgroundColor(FeedBackMessage.this.getResources().getColor(R.color.back_green));
                    mSubmit.setTextColor(FeedBackMessage.this.getResources().getColor(R.color.white));
                }else{
                    mSubmit.setBackgroundColor(FeedBackMessage.this.getResources().getColor(R.color.half_gray));
                }
            }
        });

        mMsg_Contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contact = mMsg_Contact.getText().toString().trim();
                if (!TextUtils.isEmpty(contact)&&!TextUtils.isEmpty(messagecontent)&&!TextUtils.isEmpty(messagetype)) {
                    mSubmit.setBackgroundColor(FeedBackMessage.this.getResources().getColor(R.color.back_green));
                    mSubmit.setTextColor(FeedBackMessage.this.getResources().getColor(R.color.white));
                }else{
                    mSubmit.setBackgroundColor(FeedBackMessage.this.getResources().getColor(R.color.half_gray));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_message_submit:
                // Submit does nothing while any field is empty, which matches the gray button.
                if (!TextUtils.isEmpty(contact)&&!TextUtils.isEmpty(messagecontent)&&!TextUtils.isEmpty(messagetype)) {
                    upload();
                }
                break;
            case R.id.btn_message_type:
            // mTypeIdData is set only from a non-empty reply, so the wheel never opens on an empty
            // list.
            if (mTypeIdData==null){
                Toast.makeText(this,"服务器出问题，暂未获取到数据",Toast.LENGTH_SHORT).show();
            }else {
                showWheelView();
            }
            break;
            case R.id.liner_message_his:
                // Puts a new history fragment into R.id.frame and passes it the user id and base
                // URL for its own request. FeedBackMsgHis pops the back-stack name MESSAGE,
                // inclusively, to return here.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                mFeedBackHis = new FeedBackMsgHis();
                Bundle bundle2 = new Bundle();
                bundle2.putInt(Constants.USERID,userid);
                bundle2.putString(Constants.KEFUBASEURL,base_url);
                mFeedBackHis.setArguments(bundle2);
                transaction.replace(R.id.frame,mFeedBackHis);//代表把Fragment放进我们的外框
                transaction.addToBackStack("MESSAGE");
                transaction.commit();
                transaction.show(mFeedBackHis);
            break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void showWheelView() {
        // 初始化视图
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        // Offset 2 goes with the index math in onSelected: an index of 2 becomes mPosition 0,
        // which upload sends as type id 1.
        wv.setOffset(2);
        wv.setItems(mTypeIdData);
        wv.setSeletion(3);

        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // messagetype and mPosition are set only in this callback; the complete button
                // reads them later.
                messagetype=item;
                mPosition=selectedIndex-2;
            }
        });

        mCustomView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        mDialogTitle = (TextView) mCustomView.findViewById(R.id.tv_dialog_title);
        mDialogComplete = (TextView) mCustomView.findViewById(R.id.tv_dialog_complete);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCustomTitle(mCustomView)
                .setView(outerView)
                .show();
        // Stretches the dialog to the full display width and 55% of its height, anchored to the
        // bottom; on a display 1920 pixels tall the height is (int)(1920*0.55) = 1056.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width=d.getWidth();
        layoutParams.height= (int) (d.getHeight()*0.55);
        layoutParams.gravity= Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);

        mDialogTitle.setText("请选择举报类型");

        mDialogComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the chosen name on the type button and reruns the readiness test, since
                // picking a type may complete the form.
                mMsg_typename.setText(messagetype);
                if (!TextUtils.isEmpty(contact)&&!TextUtils.isEmpty(messagecontent)&&!TextUtils.isEmpty(messagetype)) {
                    mSubmit.setBackgroundColor(FeedBackMessage.this.getResources().getColor(R.color.back_green));
                    mSubmit.setTextColor(FeedBackMessage.this.getResources().getColor(R.color.white));
                }else{
                    mSubmit.setBackgroundColor(FeedBackMessage.this.getResources().getColor(R.color.half_gray));
                }
                dialog.dismiss();
            }
        });
    }

    private void upload() {
        // enqueue sends the request off the main thread, and on Android Retrofit delivers
        // onResponse and onFailure on the main thread, so the callbacks can touch views directly.
        RetrofitUtil retrofit = RetrofitUtil.getInstance(base_url);
        IUpLoadService iUpLoadService = retrofit.create(IUpLoadService.class);
        // The type id sent is mPosition + 1; a wheel index of 3 gives mPosition 1 and type id 2.
        Call<MessageUpLoad> call = iUpLoadService.postMessage(Constants.ACTION_MESSAGE, userid, signature, time, contact, mPosition + 1, messagecontent);
        call.enqueue(new Callback<MessageUpLoad>() {
            @Override
            public void onResponse(Call<MessageUpLoad> call, Response<MessageUpLoad> response) {
                // An HTTP error status means the server did not take the message; the form is kept.
                if (!response.isSuccess()) {
                    Toast.makeText(FeedBackMessage.this, "出问题啦！！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(FeedBackMessage.this, "提交成功", Toast.LENGTH_SHORT).show();
                // Clearing the text fires the watchers, which reset contact and messagecontent to
                // empty and turn the button gray. The type is cleared too, so it must be picked again.
                mMsg_Contact.setText("");
                mMsg_typename.setText("");
                mMsg_Content.setText("");
                messagetype = null;
            }

            @Override
            public void onFailure(Call<MessageUpLoad> call, Throwable t) {
                Toast.makeText(FeedBackMessage.this, "出问题啦！！", Toast.LENGTH_SHORT).show();
                // The form is kept, so the user can send the same message again.
            }
        });
    }
}
