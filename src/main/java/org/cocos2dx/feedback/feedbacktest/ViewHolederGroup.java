/*
 * Caches a history group row's time and content views.
 */
package org.cocos2dx.feedback.feedbacktest;

import android.widget.TextView;

class ViewHolederGroup {
    TextView time;
    TextView content;

}
