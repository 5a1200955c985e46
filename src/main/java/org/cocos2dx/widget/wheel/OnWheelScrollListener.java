/*
 * Callback pair that signals when a WheelView's scrolling starts and when it finishes.
 */
package org.cocos2dx.widget.wheel;

import org.cocos2dx.feedback.utils.customView.wheelView.WheelView;

public interface OnWheelScrollListener
{
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
