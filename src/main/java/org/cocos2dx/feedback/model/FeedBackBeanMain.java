package org.cocos2dx.feedback.model;

/**
 * A help category, or a message or report type, as GetQuestionType sends it. Gson fills TypeName
 * from the JSON key of the same name.
 */
public class FeedBackBeanMain {

    private String TypeName;

    /**
     * Used only as list highlight state.
     */
    private boolean isClicked;

    public String getTypeName() {
        return TypeName;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }
}
