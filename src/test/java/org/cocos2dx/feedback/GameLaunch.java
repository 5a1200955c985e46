package org.cocos2dx.feedback;

import static org.cocos2dx.feedback.Host.count;
import static org.cocos2dx.feedback.Host.field;
import static org.cocos2dx.feedback.Host.waitUntil;

import android.widget.ListView;

import org.cocos2dx.feedback.feedbacktest.FeedBackMain;
import org.cynelin.psdqp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): starts the customer-service stub, opens FeedBackMain as the game does and
 * prints each chat row's text. Left out of the test run; `mvn test -Dtest=GameLaunch` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLaunch {

    @Test
    public void start() {
        System.out.println("customer-service stub at " + Host.server().baseUrl());
        FeedBackMain chat = Robolectric.buildActivity(FeedBackMain.class, Host.launch(FeedBackMain.class)).setup().get();
        ListView list = chat.findViewById(R.id.list_usual);
        waitUntil(() -> count(list) > 0 && field(chat, "mMainData") != null && field(chat, "mKefu53") != null);
        for (int i = 0; i < count(list); i++) {
            System.out.println(String.join("\n", Host.texts(Host.row(list, i))));
        }
    }
}
