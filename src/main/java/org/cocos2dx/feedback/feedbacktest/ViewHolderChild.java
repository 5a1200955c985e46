/*
 * Holds the detail-row TextViews that FeedBackReportHis caches in each child view's tag.
 */
package org.cocos2dx.feedback.feedbacktest;

import android.widget.TextView;

class ViewHolderChild {
    TextView tv_userid;
    TextView tv_time;
    TextView tv_accuseId;
    TextView tv_gameid;
    TextView tv_typeid;
    TextView tv_content;
    TextView tv_dealermark;
}
