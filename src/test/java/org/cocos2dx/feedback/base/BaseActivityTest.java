/*
 * Checks that BaseActivity's onCreate calls findView and then initialize, with mContext already
 * set to the activity in both.
 */
package org.cocos2dx.feedback.base;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Records each hook call together with whether mContext was this activity at the time.
     */
    public static class Screen extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void findView() {
            calls.add("findView " + (mContext == this));
        }

        @Override
        public void initialize() {
            calls.add("initialize " + (mContext == this));
        }
    }

    @Test
    public void onCreateSetsContextThenFindsViewsThenInitializes() {
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        // The list comparison also fails if initialize ran before findView.
        assertEquals(List.of("findView true", "initialize true"), screen.calls);
    }
}
