/*
 * Text item source for a wheel, giving string items by index, the item count and a maximum length.
 */
package org.cocos2dx.widget.wheel;

public interface WheelAdapter {
	
	String getItem(int index);
	
	int getItemsCount();
	
	int getMaximumLength();
}
