package org.cocos2dx.feedback.model;

import java.util.List;

import org.cocos2dx.feedback.utils.customView.myListView.ChildAdapter;

/**
 * One row of the help-centre chat. tag picks how the row is drawn (0 greeting with hot list, 1 main
 * menu, 2 user message, 3 answer, 4 answer with actions, 5 category questions, 6 yes/no prompt);
 * left is true for the service's rows and false for the player's.
 */
public class ListViewModel {

    private String time;
    private int tag;
    private boolean left;
    private String title;
    private List<FeedBackBeanMain> mainList;
    private List<FeedBackBeanHot> hotList;
    private ChildAdapter childAdapter;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMainList(List<FeedBackBeanMain> mainList) {
        this.mainList = mainList;
    }

    public void setHotList(List<FeedBackBeanHot> hotList) {
        this.hotList = hotList;
    }

    public ChildAdapter getChildAdapter() {
        return childAdapter;
    }

    public void setChildAdapter(ChildAdapter childAdapter) {
        this.childAdapter = childAdapter;
    }
}
