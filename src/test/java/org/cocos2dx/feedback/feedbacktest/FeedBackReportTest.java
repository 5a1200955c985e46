/*
 * Robolectric tests that drive the FeedBackReport activity's report form: they fill in the
 * reported game id, pick a type and write the content, check the submit button's colour, submit,
 * and then read the report history. The first test checks two things. An unknown id clears only
 * the id field. A known id clears the whole form and the report then appears in the history with
 * its fields. The second test checks that an empty id, or one beyond the int range, leaves the
 * button gray and brings no toast. It also checks that an empty history shows its empty text.
 */
package org.cocos2dx.feedback.feedbacktest;

import static org.cocos2dx.feedback.Host.field;
import static org.cocos2dx.feedback.Host.history;
import static org.cocos2dx.feedback.Host.launch;
import static org.cocos2dx.feedback.Host.pickType;
import static org.cocos2dx.feedback.Host.text;
import static org.cocos2dx.feedback.Host.texts;
import static org.cocos2dx.feedback.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

import org.cynelin.psdqp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackReportTest {

    /**
     * Each test builds its own activity with a userid extra. That id comes back in the history as
     * "您的id：…". The test waits on the private field mTypeIdData, so no type is picked before the
     * activity has set it.
     */
    private static FeedBackReport open(int userid) {
        Intent intent = launch(FeedBackReport.class).putExtra("userid", userid);
        FeedBackReport form = Robolectric.buildActivity(FeedBackReport.class, intent).setup().get();
        waitUntil(() -> field(form, "mTypeIdData") != null);
        return form;
    }

    private static void fill(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * The submit button's background must be a ColorDrawable, or this cast throws. Tests compare
     * its colour with back_green and half_gray.
     */
    private static int submitColour(Activity form) {
        return ((ColorDrawable) form.findViewById(R.id.btn_report_submit).getBackground()).getColor();
    }

    /**
     * The wait compares only the latest toast. Two submits in the same test must therefore expect
     * different texts, or the second wait would pass on the first toast.
     */
    private static void submit(Activity form, String toast) {
        form.findViewById(R.id.btn_report_submit).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReportOfAKnownPlayerIsSentAndShowsInTheHistory() {
        FeedBackReport form = open(50001);
        // 99999 is not a known player, so the submit below is refused with "举报id不存在".
        fill(form, R.id.edt_report_id, "99999");
        assertEquals("发布广告", pickType(form, R.id.btn_report_type, 2));
        fill(form, R.id.edt_report_content, "一直在房间里发广告");
        assertEquals(form.getColor(R.color.back_green), submitColour(form));

        submit(form, "举报id不存在");
        // A refused report clears only the id; the chosen type and the content stay for a retry.
        assertEquals("", text(form, R.id.edt_report_id));
        assertEquals("发布广告", text(form, R.id.btn_report_type));
        assertEquals("一直在房间里发广告", text(form, R.id.edt_report_content));

        fill(form, R.id.edt_report_id, "20001");
        // 20001 is accepted, and success clears all three fields, the type included.
        submit(form, "举报成功");
        assertEquals("", text(form, R.id.edt_report_id));
        assertEquals("", text(form, R.id.btn_report_type));
        assertEquals("", text(form, R.id.edt_report_content));

        ExpandableListView history = history(form, R.id.liner_report_his, R.id.listview_rep_his);
        ExpandableListAdapter reports = history.getExpandableListAdapter();
        assertEquals(1, reports.getGroupCount());
        // In the group row, text 0 is a value the test does not fix, and text 1 is the content.
        // The child row below repeats text 0 as its second entry.
        List<String> group = texts(reports.getGroupView(0, false, null, history));
        assertEquals("一直在房间里发广告", group.get(1));
        assertEquals(List.of("您的id：50001", group.get(0), "1", "20001", "发布广告", "一直在房间里发广告", "已收到，客服会尽快处理"),
                texts(reports.getChildView(0, 0, true, null, history)));

        // The back button sits in the fragment held by R.id.frame. Closing it removes the history
        // list from the activity.
        form.getFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.title_back).performClick();
        waitUntil(() -> form.findViewById(R.id.listview_rep_his) == null);
    }

    @Test
    public void anEmptiedOrOutOfRangeGameIdCountsAsNoneAndNoReportsShowTheEmptyText() {
        FeedBackReport form = open(50002);
        fill(form, R.id.edt_report_id, "20001");
        // Passing null picks no index, yet the button must still read 作弊 afterwards.
        pickType(form, R.id.btn_report_type, null);
        assertEquals("作弊", text(form, R.id.btn_report_type));
        fill(form, R.id.edt_report_content, "开挂");
        // Emptying the id after all three fields were filled turns the button gray again.
        fill(form, R.id.edt_report_id, "");
        assertEquals(form.getColor(R.color.half_gray), submitColour(form));
        form.findViewById(R.id.btn_report_submit).performClick();
        // 99999999999 is beyond Integer.MAX_VALUE (2147483647), so it must count as no id, like
        // the empty one.
        fill(form, R.id.edt_report_id, "99999999999");
        assertEquals(form.getColor(R.color.half_gray), submitColour(form));
        form.findViewById(R.id.btn_report_submit).performClick();

        // No report was sent for userid 50002, so the history shows tv_rep_his_null and hides the
        // list container.
        form.findViewById(R.id.liner_report_his).performClick();
        waitUntil(() -> form.findViewById(R.id.tv_rep_his_null) != null
                && form.findViewById(R.id.tv_rep_his_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.liner_rep_his_lv).getVisibility());
        // Neither gray-button click may raise a toast. Robolectric resets toasts between tests, so
        // any toast here would have come from this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
