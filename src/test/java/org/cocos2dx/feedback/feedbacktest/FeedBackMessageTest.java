/*
 * Drives the FeedBackMessage form against the shared customer-service stub: filling the contact
 * field, picking a type through the wheel dialog, typing the content, submitting, and reading the
 * history tab. Each test opens the form under a user id of its own, which keeps one test's
 * messages out of another's history. The submit button's colour shows whether all three fields are
 * filled, and toasts carry the server's answers. Tests that change the stub's failures or data
 * restore them in finally.
 */
package org.cocos2dx.feedback.feedbacktest;

import static org.cocos2dx.feedback.Host.field;
import static org.cocos2dx.feedback.Host.history;
import static org.cocos2dx.feedback.Host.launch;
import static org.cocos2dx.feedback.Host.pickType;
import static org.cocos2dx.feedback.Host.server;
import static org.cocos2dx.feedback.Host.text;
import static org.cocos2dx.feedback.Host.texts;
import static org.cocos2dx.feedback.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

import org.cynelin.psdqp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackMessageTest {

    private static FeedBackMessage open(int userid) {
        Intent intent = launch(FeedBackMessage.class).putExtra("userid", userid);
        FeedBackMessage form = Robolectric.buildActivity(FeedBackMessage.class, intent).setup().get();
        // Ready once the type list is stored, or once a toast shows it could not be fetched.
        waitUntil(() -> field(form, "mTypeIdData") != null || ShadowToast.shownToastCount() > 0);
        return form;
    }

    /**
     * Reads the submit button's background colour: back_green when all three fields are filled,
     * half_gray otherwise.
     */
    private static int submitColour(Activity form) {
        return ((ColorDrawable) form.findViewById(R.id.btn_message_submit).getBackground()).getColor();
    }

    @Test
    public void aFilledMessageIsSentAndShowsInTheHistory() {
        FeedBackMessage form = open(40001);
        ((EditText) form.findViewById(R.id.edt_message_information)).setText("QQ 12345");
        // Row 1 of the wheel is 账号问题, and the type button then shows the chosen type.
        assertEquals("账号问题", pickType(form, R.id.btn_message_type, 1));
        assertEquals("账号问题", text(form, R.id.btn_message_type));
        ((EditText) form.findViewById(R.id.edt_message_content)).setText("绑定手机收不到验证码");
        assertEquals(form.getColor(R.color.back_green), submitColour(form));

        // A successful submit toasts, empties all three fields and turns the button grey again.
        form.findViewById(R.id.btn_message_submit).performClick();
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(form, R.id.edt_message_information));
        assertEquals("", text(form, R.id.btn_message_type));
        assertEquals("", text(form, R.id.edt_message_content));
        assertEquals(form.getColor(R.color.half_gray), submitColour(form));

        // The history holds one group per message, with the content as the group's second text.
        ExpandableListView history = history(form, R.id.liner_message_his, R.id.listview_msg_his);
        ExpandableListAdapter messages = history.getExpandableListAdapter();
        assertEquals(1, messages.getGroupCount());
        List<String> group = texts(messages.getGroupView(0, false, null, history));
        assertEquals("绑定手机收不到验证码", group.get(1));
        // The child repeats the group's first text, followed by 1, the contact, the type, the
        // content and the service's reply.
        assertEquals(List.of(group.get(0), "1", "QQ 12345", "账号问题", "绑定手机收不到验证码", "已收到，客服会尽快处理"),
                texts(messages.getChildView(0, 0, true, null, history)));
        assertEquals(View.GONE, form.findViewById(R.id.tv_msg_his_null).getVisibility());

        // Tapping the message tab takes the history list out of the layout.
        form.findViewById(R.id.liner_message).performClick();
        waitUntil(() -> form.findViewById(R.id.listview_msg_his) == null);
    }

    @Test
    public void submitWaitsForAllThreeFieldsAndAnUnscrolledWheelGivesItsPreselection() {
        FeedBackMessage form = open(40002);
        ((EditText) form.findViewById(R.id.edt_message_information)).setText("QQ 12345");
        ((EditText) form.findViewById(R.id.edt_message_content)).setText("没有选类型");
        // With no type chosen, the tap sends nothing and the button stays grey.
        form.findViewById(R.id.btn_message_submit).performClick();
        assertEquals(form.getColor(R.color.half_gray), submitColour(form));

        // Left unscrolled, the wheel's middle row is 其他问题, the type the dialog opens on, and
        // completing the dialog takes it.
        assertEquals("其他问题", pickType(form, R.id.btn_message_type, null));
        assertEquals("其他问题", text(form, R.id.btn_message_type));
        ((EditText) form.findViewById(R.id.edt_message_content)).setText("");
        // Emptied content also blocks the submit, so nothing reaches the stub.
        form.findViewById(R.id.btn_message_submit).performClick();

        form.findViewById(R.id.liner_message_his).performClick();
        // An empty history shows the empty marker and hides the list container, and no toast
        // appears at any point.
        waitUntil(() -> form.findViewById(R.id.tv_msg_his_null) != null
                && form.findViewById(R.id.tv_msg_his_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.liner_msg_his_lv).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubmitRefusedByTheServerOrLostOnTheWayKeepsTheMessage() {
        // Runs the same steps once for each of the two failure codes given to the stub.
        for (int failure : new int[] {500, 0}) {
            server().failures().put("LeavingMessage", failure);
            try {
                FeedBackMessage form = open(40004);
                ((EditText) form.findViewById(R.id.edt_message_information)).setText("QQ 12345");
                pickType(form, R.id.btn_message_type, 1);
                ((EditText) form.findViewById(R.id.edt_message_content)).setText("发不出去的留言");
                form.findViewById(R.id.btn_message_submit).performClick();
                waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

                // Either failure gives the same toast and leaves all three fields as they were
                // typed.
                assertEquals("出问题啦！！", ShadowToast.getTextOfLatestToast());
                assertEquals("QQ 12345", text(form, R.id.edt_message_information));
                assertEquals("账号问题", text(form, R.id.btn_message_type));
                assertEquals("发不出去的留言", text(form, R.id.edt_message_content));
                // Reset so the next pass waits for a fresh toast instead of seeing this one.
                ShadowToast.reset();
            } finally {
                server().failures().clear();
            }
        }
    }

    @Test
    public void withNoTypesTheTypeButtonToasts() {
        // Swaps the stub's message types for an empty list; finally puts the old ones back.
        JsonElement types = server().data().remove("messageTypes");
        server().data().add("messageTypes", new JsonArray());
        try {
            FeedBackMessage form = open(40003);
            // Opening with no types toasts at once, and the type button then toasts instead of
            // opening the wheel.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("抱歉，小蜜的网络可能太忙了"));
            form.findViewById(R.id.btn_message_type).performClick();
            assertEquals("服务器出问题，暂未获取到数据", ShadowToast.getTextOfLatestToast());
        } finally {
            server().data().add("messageTypes", types);
        }
    }
}
