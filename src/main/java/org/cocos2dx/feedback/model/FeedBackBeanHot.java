/*
 * One question with its answer text, parsed from the server's question lists, plus a local
 * isClicked flag that ChildAdapter reads to pick the highlighted text color.
 */
package org.cocos2dx.feedback.model;

public class FeedBackBeanHot {

    /**
     * Gson maps JSON keys to these field names exactly as written, so renaming them leaves the
     * values unfilled.
     */
    private String IssueTitle;
    private String IssueContent;

    private boolean isClicked;

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public String getIssueTitle() {
        return IssueTitle;
    }

    public void setIssueTitle(String issueTitle) {
        IssueTitle = issueTitle;
    }

    public String getIssueContent() {
        return IssueContent;
    }

    public void setIssueContent(String issueContent) {
        IssueContent = issueContent;
    }

    @Override
    public String toString() {
        return "FeedBackBeanHot{" +
                "IssueTitle='" + IssueTitle + '\'' +
                ", IssueContent='" + IssueContent + '\'' +
                '}';
    }
}
