/*
 * Caches the six text views of a history detail row as the row's tag.
 */
package org.cocos2dx.feedback.feedbacktest;

import android.widget.TextView;

class ViewHolederChrild {
    TextView time;
    TextView accuseId;
    TextView contact;
    TextView typeid;
    TextView content;
    TextView dealermark;
}
