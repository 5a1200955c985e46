/*
 * Callback interface receiving a WheelView and the index of a clicked item.
 */
package org.cocos2dx.widget.wheel;

import org.cocos2dx.feedback.utils.customView.wheelView.WheelView;

public interface OnWheelClickedListener 
{
	void onItemClicked(WheelView wheel, int itemIndex);
}
