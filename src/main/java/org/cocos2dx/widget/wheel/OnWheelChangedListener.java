/*
 * Callback interface receiving a WheelView together with its old and new int values.
 */
package org.cocos2dx.widget.wheel;

import org.cocos2dx.feedback.utils.customView.wheelView.WheelView;

public interface OnWheelChangedListener
{
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
