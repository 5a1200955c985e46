package org.cocos2dx.feedback;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cynelin.psdqp.R;
import org.robolectric.shadows.ShadowDialog;

import stub.KeFuServer;

/**
 * What the game does for these screens in tests: one customer-service stub for the whole run (as
 * RetrofitUtil keeps its first base URL), the launch extras, and waiting for replies on the main
 * looper.
 */
public final class Host {

    public static final int USERID = 10001;
    private static KeFuServer server;

    private Host() {
    }

    public static synchronized KeFuServer server() {
        if (server == null) {
            try {
                server = new KeFuServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The intent the game opens a screen with. */
    public static Intent launch(Class<? extends Activity> screen) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("org.cynelin.psdqp", screen.getName());
        intent.putExtra("userid", USERID);
        intent.putExtra("signature", "sig-" + USERID);
        intent.putExtra("kefu_base_url", server().baseUrl());
        intent.putExtra("url", server().baseUrl() + "avatar.png");
        return intent;
    }

    /** Runs the main looper until done holds, while worker threads talk to the stub. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the stub's replies");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits until the stub has answered action times times in all, and a moment more for the reply to land. */
    public static void waitServed(String action, int times) {
        waitUntil(() -> served(action) >= times);
        long landed = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > landed);
    }

    public static int served(String action) {
        return Collections.frequency(server().served(), action);
    }

    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps the type button, scrolls the wheel to row (or leaves it where it opened, with null) and
     * taps 完成; gives the text in the middle of the wheel, the type the player sees picked.
     */
    public static String pickType(Activity form, int typeButton, Integer row) {
        form.findViewById(typeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ScrollView wheel = dialog.findViewById(R.id.wheel_view_wv);
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        int rowHeight = rows.getChildAt(0).getHeight();
        if (row != null) {
            wheel.scrollTo(0, row * rowHeight);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        String middle = ((TextView) rows.getChildAt(wheel.getScrollY() / rowHeight + 2)).getText().toString();
        dialog.findViewById(R.id.tv_dialog_complete).performClick();
        return middle;
    }

    /** Taps a form's history tab and gives its list once the history has arrived. */
    public static ExpandableListView history(Activity form, int tab, int list) {
        form.findViewById(tab).performClick();
        waitUntil(() -> form.findViewById(list) != null
                && ((ExpandableListView) form.findViewById(list)).getExpandableListAdapter() != null);
        return form.findViewById(list);
    }

    public static int count(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Row i of the list as it is drawn, laid out so that lists inside it show their rows. */
    public static View row(AdapterView<?> list, int i) {
        View row = list.getAdapter().getView(i, null, (ViewGroup) list);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The visible texts of a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
