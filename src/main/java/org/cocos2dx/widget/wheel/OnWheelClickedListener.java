package org.cocos2dx.widget.wheel;

public interface OnWheelClickedListener 
{
	void onItemClicked(WheelView wheel, int itemIndex);
}
