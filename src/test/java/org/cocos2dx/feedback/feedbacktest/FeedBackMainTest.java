/*
 * Drives FeedBackMain and CaipiaoMain through Robolectric against the one customer-service stub
 * that Host keeps for the whole run. Each test opens a screen with the game's launch extras and
 * waits on the main looper for the stub's replies. It then taps rows and buttons and reads the
 * drawn rows back as text through Host.row and Host.texts. Tests that change the stub's failures
 * or data undo the change in a finally block, because later tests share the stub. Served-action
 * counts are read before a step, because they add up over the run.
 */
package org.cocos2dx.feedback.feedbacktest;

import static org.cocos2dx.feedback.Host.count;
import static org.cocos2dx.feedback.Host.field;
import static org.cocos2dx.feedback.Host.launch;
import static org.cocos2dx.feedback.Host.row;
import static org.cocos2dx.feedback.Host.served;
import static org.cocos2dx.feedback.Host.server;
import static org.cocos2dx.feedback.Host.texts;
import static org.cocos2dx.feedback.Host.waitServed;
import static org.cocos2dx.feedback.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

import org.cocos2dx.feedback.Host;
import org.cocos2dx.feedback.utils.customView.myListView.MyListView;
import org.cynelin.psdqp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackMainTest {

    private static final String DEFAULT_GREETING = "亲爱的玩家，您好，以下是最近大家咨询小雅较多的问题";
    private static final String KEFUDESC = "亲爱的玩家您好，我是客服小雅，以下是大家最常咨询的问题：";

    /** Opens a chat screen as the game does and waits for the categories, hot list and kefu info. */
    private static <T extends Activity> T open(Class<T> screen) {
        T chat = Robolectric.buildActivity(screen, launch(screen)).setup().get();
        // Ready once the list has its greeting row and both the category list and the kefu reply
        // are stored in the screen's fields.
        waitUntil(() -> count(list(chat)) > 0 && field(chat, "mMainData") != null && field(chat, "mKefu53") != null);
        return chat;
    }

    private static ListView list(Activity chat) {
        return chat.findViewById(R.id.list_usual);
    }

    private static View last(Activity chat) {
        // Draws the newest row afresh, so it reflects taps made since the previous read.
        return row(list(chat), count(list(chat)) - 1);
    }

    /**
     * Clicks an entry of a row's inner list, passing the position as both position and id.
     */
    private static void tapItem(View row, int position) {
        ((MyListView) row.findViewById(R.id.linear_btn_typehot)).performItemClick(null, position, position);
    }

    private static void tapButton(View row, int container, int index) {
        ((ViewGroup) row.findViewById(container)).getChildAt(index).performClick();
    }

    private static void send(Activity chat, String question) {
        ((EditText) chat.findViewById(R.id.edt_msg)).setText(question);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void openingShowsTheGreetingWithTheNumberedHotQuestions() {
        FeedBackMain chat = open(FeedBackMain.class);

        assertEquals(1, count(list(chat)));
        List<String> greeting = texts(row(list(chat), 0));
        // The title can take either form, so the check accepts the kefu description or any text
        // starting with the default greeting.
        String title = greeting.get(1);
        assertTrue(title, title.equals(KEFUDESC) || title.startsWith(DEFAULT_GREETING));
        // The four hot questions are numbered from 1, and a return-to-menu entry follows them as
        // number 5.
        assertEquals(List.of("1.忘记密码怎么办", "2.如何绑定手机", "3.充值未到账", "4.托管是什么", "5.[返回主菜单]"),
                greeting.subList(2, greeting.size()));
    }

    @Test
    public void aHotQuestionGetsItsAnswerAndTheYesOrNoRows() {
        FeedBackMain chat = open(FeedBackMain.class);

        // Position 2 is the third hot question, 充值未到账; its answer and the yes/no prompt arrive as
        // two rows with no wait, taking the count from 1 to 3.
        tapItem(row(list(chat), 0), 2);
        assertEquals(3, count(list(chat)));
        assertTrue(texts(row(list(chat), 1)).contains("充值一般即时到账，若10分钟后仍未到账，请留言并附上订单号。"));
        assertTrue(texts(row(list(chat), 2)).containsAll(List.of("请问是否解决了您的问题？", "是", "否")));

        // Yes turns the newest row into the thanks.
        last(chat).findViewById(R.id.linear_ok).performClick();
        assertTrue(texts(last(chat)).contains("感谢您对游戏的支持，么么哒~"));

        // No is tapped on row 2, the prompt row, and the newest row then offers leaving a message
        // or returning to the menu.
        row(list(chat), 2).findViewById(R.id.linear_no).performClick();
        assertEquals(List.of("很抱歉没有解决您的问题。您可以进行如下操作或者继续自助查询问题。", "1.[我要留言]", "2.[返回主菜单]"),
                texts(last(chat)).subList(1, 4));
    }

    @Test
    public void theMainMenuFetchesACategoryOnceByItsPosition() {
        FeedBackMain chat = open(FeedBackMain.class);

        // Button 0 of the greeting adds the main menu as a new row listing the categories and a
        // return entry.
        tapButton(row(list(chat), 0), R.id.linear_btn, 0);
        assertEquals(List.of("主菜单", "1.账号问题", "2.充值问题", "3.游戏规则", "4.[返回主菜单]"), texts(last(chat)).subList(1, 6));

        // Category 1 comes from the stub, so the test waits for its row to arrive.
        tapItem(last(chat), 1);
        waitUntil(() -> count(list(chat)) == 3);
        assertEquals(List.of("充值问题", "1.充值未到账", "2.充值可以退款吗"), texts(last(chat)).subList(1, 4));

        // Picking a question in the category adds its answer at row 3 and then a prompt, five rows
        // in all.
        tapItem(last(chat), 1);
        assertTrue(texts(row(list(chat), 3)).contains("虚拟商品售出后不支持退款，请确认后再充值。"));
        assertEquals(5, count(list(chat)));

        // Taken again from the menu, the category is already cached: its row comes at once.
        tapItem(row(list(chat), 1), 1);
        assertEquals(6, count(list(chat)));
        assertEquals(List.of("充值问题", "1.充值未到账", "2.充值可以退款吗"), texts(last(chat)).subList(1, 4));
    }

    /**
     * Both chat screens go through the same steps in the loop tests below.
     */
    private static final List<Class<? extends Activity>> CHATS = List.of(FeedBackMain.class, CaipiaoMain.class);

    @Test
    public void aCategoryRowStillAnswersAfterTheScreenComesBack() {
        for (Class<? extends Activity> screen : CHATS) {
            // Kept as a controller so the screen can be paused and resumed later.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, launch(screen)).setup();
            Activity chat = controller.get();
            waitUntil(() -> count(list(chat)) > 0 && field(chat, "mMainData") != null);
            tapButton(row(list(chat), 0), R.id.linear_btn, 0);
            tapItem(last(chat), 1);
            waitUntil(() -> count(list(chat)) == 3);

            // Resuming asks for the menu again; the count is read first because it accumulates
            // over the whole run.
            int menus = served("GetQuestionType");
            controller.pause().resume();
            waitServed("GetQuestionType", menus + 1);
            // Row 2 is the category row built before the pause; its question still yields the
            // answer.
            tapItem(row(list(chat), 2), 1);
            assertTrue(texts(row(list(chat), 3)).contains("虚拟商品售出后不支持退款，请确认后再充值。"));
        }
    }

    @Test
    public void twoCategoriesTakenAtOnceEachKeepTheirTitle() {
        for (Class<? extends Activity> screen : CHATS) {
            Activity chat = open(screen);
            tapButton(row(list(chat), 0), R.id.linear_btn, 0);
            // The two category taps go out back to back, so both requests are in flight at once
            // and may come back in either order.
            tapItem(last(chat), 1);
            tapItem(last(chat), 2);
            waitUntil(() -> count(list(chat)) == 4);
            // Compared as sets because the row order follows the reply order; each row must still
            // show its own title with its own questions.
            assertEquals(Set.of(List.of("充值问题", "1.充值未到账", "2.充值可以退款吗"), List.of("游戏规则", "1.托管是什么", "2.断线后怎么办")),
                    Set.of(texts(row(list(chat), 2)).subList(1, 4), texts(row(list(chat), 3)).subList(1, 4)));
        }
    }

    @Test
    public void aFailedMenuOrServiceReplyLeavesTheChatWorking() {
        // Makes the stub answer these two actions with status 500 until the failures are cleared.
        server().failures().put("GetQuestionType", 500);
        server().failures().put("GetKeFu", 500);
        try {
            for (Class<? extends Activity> screen : CHATS) {
                // Counts are read per screen, so the waits below match this screen's own requests.
                int kefus = served("GetKeFu");
                int menus = served("GetQuestionType");
                Activity chat = Robolectric.buildActivity(screen, launch(screen)).setup().get();
                waitUntil(() -> count(list(chat)) > 0);
                waitServed("GetKeFu", kefus + 1);
                waitServed("GetQuestionType", menus + 1);

                // With no service info received, the service button starts nothing.
                chat.findViewById(R.id.tx_service).performClick();
                assertNull(shadowOf(chat).getNextStartedActivity());
                tapButton(row(list(chat), 0), R.id.linear_btn, 0);
                // Without categories, the menu row holds only its title and the return entry.
                assertEquals(List.of("主菜单", "1.[返回主菜单]"), texts(last(chat)).subList(1, 3));
            }
        } finally {
            // Cleared so the shared stub answers normally in later tests.
            server().failures().clear();
        }
    }

    @Test
    public void aTypedQuestionShowsThePlayersRowAndEachMatchOrTheApology() {
        FeedBackMain chat = open(FeedBackMain.class);
        // The keyboard button swaps the input area: the text field shows and the other input bar
        // is hidden.
        chat.findViewById(R.id.btn_jianpan).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.edt_jianpan).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.input_linearlayout).getVisibility());

        send(chat, "充值");
        // The player's row is added at once at index 1, drawn on the right with the left side
        // hidden.
        View mine = row(list(chat), 1);
        assertEquals(List.of("充值"), texts(mine.findViewById(R.id.linear_all_right)));
        assertEquals(View.GONE, mine.findViewById(R.id.linear_all_left).getVisibility());
        // Each stub match arrives as its own row, with question and answer joined by a newline,
        // and the input box is emptied after sending.
        waitUntil(() -> count(list(chat)) == 4);
        assertEquals("充值未到账\n充值一般即时到账，若10分钟后仍未到账，请留言并附上订单号。", texts(row(list(chat), 2)).get(1));
        assertEquals("充值可以退款吗\n虚拟商品售出后不支持退款，请确认后再充值。", texts(row(list(chat), 3)).get(1));
        assertEquals("", ((EditText) chat.findViewById(R.id.edt_msg)).getText().toString());

        send(chat, "天气");
        // An unmatched question adds the player's row and one apology row with the two actions.
        waitUntil(() -> count(list(chat)) == 6);
        assertEquals(List.of("很抱歉未能找到您需要的答案，您可以进行如下操作，或继续询问其他问题。", "1.[我要留言]", "2.[返回主菜单]"),
                texts(last(chat)));

        // Input of only spaces is refused with a toast and adds no row.
        send(chat, "   ");
        assertEquals("无输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(6, count(list(chat)));
    }

    @Test
    public void theBottomBarOpensTheFormsWithTheExtrasAndTheServiceDialog() {
        FeedBackMain chat = open(FeedBackMain.class);

        // The message and report forms receive the user id, signature and service address that the
        // chat was opened with.
        chat.findViewById(R.id.tx_message).performClick();
        Intent message = shadowOf(chat).getNextStartedActivity();
        assertEquals(FeedBackMessage.class.getName(), message.getComponent().getClassName());
        assertEquals(Host.USERID, message.getIntExtra("userid", 0));
        assertEquals("sig-" + Host.USERID, message.getStringExtra("signature"));
        assertEquals(server().baseUrl(), message.getStringExtra("kefu_base_url"));

        chat.findViewById(R.id.tx_report).performClick();
        Intent report = shadowOf(chat).getNextStartedActivity();
        assertEquals(FeedBackReport.class.getName(), report.getComponent().getClassName());
        assertEquals(server().baseUrl(), report.getStringExtra("kefu_base_url"));

        // With service info present, the button shows it in a dialog instead of leaving the
        // screen.
        chat.findViewById(R.id.tx_service).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("客服QQ：800000000，工作时间 9:00-21:00", shadowOf(dialog).getMessage().toString());

        chat.findViewById(R.id.title_back).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void withNoKefuinfoTheServiceButtonOpensKefu53OrTheWebPage() {
        // Removes kefuinfo from the stub's kefu data; finally puts it back for later tests.
        JsonObject kefu = server().data().getAsJsonObject("kefu");
        JsonElement kefuinfo = kefu.remove("kefuinfo");
        try {
            FeedBackMain chat = open(FeedBackMain.class);
            chat.findViewById(R.id.tx_service).performClick();
            // FeedBackMain then opens the kefu53 address through an ACTION_VIEW intent.
            Intent view = shadowOf(chat).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://kefu53.example/chat", view.getDataString());

            // CaipiaoMain shows its return entry as the seventh greeting text, and its service
            // button loads a page into its own WebView without starting an activity.
            CaipiaoMain caipiao = open(CaipiaoMain.class);
            assertEquals("5.[返回主菜单]", texts(row(list(caipiao), 0)).get(6));
            caipiao.findViewById(R.id.tx_service).performClick();
            assertEquals("https://www.baidu.com", shadowOf((WebView) caipiao.findViewById(R.id.webView)).getLastLoadedUrl());
            assertNull(shadowOf(caipiao).getNextStartedActivity());
        } finally {
            kefu.add("kefuinfo", kefuinfo);
        }
    }

    @Test
    public void withoutTheServerAddressItToastsAndLoadsNothing() {
        Intent intent = launch(FeedBackMain.class);
        // Without kefu_base_url the screen has no address to build its client from.
        intent.removeExtra("kefu_base_url");
        FeedBackMain chat = Robolectric.buildActivity(FeedBackMain.class, intent).setup().get();

        assertEquals("客服地址不存在", ShadowToast.getTextOfLatestToast());
        // mRetrofit stays null, so nothing is requested, and sending a question adds no row.
        assertNull(field(chat, "mRetrofit"));
        assertEquals(0, count(list(chat)));
        send(chat, "充值");
        assertEquals(0, count(list(chat)));
    }
}
