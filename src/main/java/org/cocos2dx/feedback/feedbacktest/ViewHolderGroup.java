/*
 * Caches the time and content TextViews of one history group row.
 */
package org.cocos2dx.feedback.feedbacktest;

import android.widget.TextView;

class ViewHolderGroup{
    TextView time;
    TextView content;
}
