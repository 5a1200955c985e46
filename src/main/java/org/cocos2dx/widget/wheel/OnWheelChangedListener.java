package org.cocos2dx.widget.wheel;

public interface OnWheelChangedListener
{
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
