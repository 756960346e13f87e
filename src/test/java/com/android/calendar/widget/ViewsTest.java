/*
 * Builds a plain activity whose root holds a 100-row ListView and a 100 px FloatingActionButton,
 * and checks custom widgets against it. The checks cover the fab's pressed colour and positioning
 * rules, the direction rule of DirectionScrollListener, where CircularReveal starts a view, and
 * the centring padding of AdaptiveRecyclerView. Fabric's life-cycle registrar and
 * ForwardingOutputStream are reached by reflection with setAccessible and checked through
 * recording callbacks and a counting target stream.
 */
package com.android.calendar.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionValues;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.calendar.R;
import com.android.calendar.Utils;

import io.fabric.sdk.android.LifeCycleCallbackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Custom views on a plain activity, the fabric life-cycle hook and ForwardingOutputStream.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;
    private FrameLayout root;
    private FloatingActionButton fab;
    private ListView list;

    @Before
    public void setUp() {
        // setup runs the full life cycle, so the content view is attached to a window and gets
        // laid out when the main looper idles.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(100, "row")));
        root.addView(list);
        fab = new FloatingActionButton(activity);
        // The fab is 100 by 100 px; the positions below are checked against that size.
        root.addView(fab, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
    }

    private int displayHeight() {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    private int listY() {
        return displayHeight() - Utils.dpToPixels(activity, 144) + Utils.actionBarHeight(activity);
    }

    @Test
    public void pressedFabIsDarker() throws Exception {
        fab.setColor(0xFF3F51B5);
        // fillPaint is private, so reflection reads the colour the fab draws with.
        Field paint = FloatingActionButton.class.getDeclaredField("fillPaint");
        paint.setAccessible(true);
        fab.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(FloatingActionButton.darkenColor(0xFF3F51B5), ((Paint) paint.get(fab)).getColor());
        fab.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(0xFF3F51B5, ((Paint) paint.get(fab)).getColor());
        // For 0x80FFFFFF each channel is 0xFF, 255, and times 0.8 gives 204, 0xCC, while the half
        // alpha becomes 0xFF.
        assertEquals(0xFFCCCCCC, FloatingActionButton.darkenColor(0x80FFFFFF)); // value * 0.8, opaque
    }

    @Test
    public void fabPositionWaitsForLayoutOnceAndFollowsMultiplier() {
        // Before layout the position is not applied and Y stays 0; after idling, multiplier 0.5
        // gives half of the root height plus the action bar plus 25 dp, less 50.
        fab.setPosition(0.5, 0, false, false, false);
        assertEquals(0, fab.getY(), 0);
        ShadowLooper.idleMainLooper();
        int height = root.getHeight() + Utils.actionBarHeight(activity) + Utils.dpToPixels(activity, 25);
        assertEquals((int) (height * 0.5 - 50), fab.getY(), 0);
        // Multiplier 0 with offset 200 gives 200 - 50 = 150 at once now that layout has happened,
        // and a second layout leaves it there, so the wait happens only once.
        fab.setPosition(0, 200, false, false, false);
        assertEquals(150, fab.getY(), 0);
        root.requestLayout();
        ShadowLooper.idleMainLooper();
        assertEquals(150, fab.getY(), 0);
        // With the fourth flag set the result is display height - 150; with multiplier 1 and the
        // fourth and fifth flags set it is listY plus 25 dp.
        fab.setPosition(0, 200, false, true, false);
        assertEquals(displayHeight() - 150, fab.getY(), 0);
        fab.setPosition(1, 0, false, false, false);
        assertEquals(100, fab.getY(), 0);
        fab.setPosition(1, 0, false, true, true);
        assertEquals(listY() + Utils.dpToPixels(activity, 25), fab.getY(), 0);
    }

    @Test
    public void scrollDirectionRule() {
        ShadowLooper.idleMainLooper();
        final List<Boolean> moves = new ArrayList<>();
        // Records each direction passed to positionBasedOnList instead of moving.
        FloatingActionButton recorder = new FloatingActionButton(activity) {
            @Override
            public void positionBasedOnList(boolean scrolledDown) {
                moves.add(scrolledDown);
            }
        };
        DirectionScrollListener listener = new DirectionScrollListener(activity, recorder);
        // The touch scroll state comes first; the direction checks below depend on it.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The first call sets a baseline, a 1 px shift records nothing, 5 px up records true,
        // first item 3 records true, back to 1 records false, and 10 px down records false.
        View first = list.getChildAt(0);
        listener.onScroll(list, 0, 5, 100); // baseline only
        first.offsetTopAndBottom(-1);       // 1 px is no move
        listener.onScroll(list, 0, 5, 100);
        first.offsetTopAndBottom(-5);
        listener.onScroll(list, 0, 5, 100);
        listener.onScroll(list, 3, 5, 100);
        listener.onScroll(list, 1, 5, 100);
        first.offsetTopAndBottom(10);
        listener.onScroll(list, 1, 5, 100);
        // A jump by the program, with no touch or fling, moves nothing.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        listener.onScroll(list, 9, 5, 100);
        // The RecyclerView path records by the sign of dy, true for 4 and false for -4, even
        // though the list's state is idle.
        listener.onScrolled(new RecyclerView(activity), 0, 4);
        listener.onScrolled(new RecyclerView(activity), 0, -4);
        assertEquals(Arrays.asList(true, true, false, false, true, false), moves);
    }

    @Test
    public void circularRevealMovesFromStartViewAndShowsOnStart() {
        View start = new View(activity);
        root.addView(start, new FrameLayout.LayoutParams(40, 40));
        View view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        ShadowLooper.idleMainLooper();
        TransitionValues end = new TransitionValues();
        end.view = view;
        // The view starts transparent and translated so that its centre, 100 px into its 200 px
        // width, lies over the start view's centre, 20 px into its 40 px. start makes it visible
        // at once, and within a second it slides back to 0.
        Animator animator = new CircularReveal(start).onAppear(root, view, null, end);
        int[] at = new int[2];
        start.getLocationInWindow(at);
        assertEquals(at[0] + 20 - 100, view.getTranslationX(), 0);
        assertEquals(0f, view.getAlpha(), 0);
        animator.start();
        assertEquals(1f, view.getAlpha(), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, view.getTranslationX(), 0);
    }

    @Test
    public void recyclerKeepsContentWithinItsXmlMaximumCentred() {
        AdaptiveRecyclerView recycler = (AdaptiveRecyclerView) LayoutInflater.from(activity)
                .inflate(R.layout.invitation_status_page, root, false);
        int max = activity.getResources().getDimensionPixelSize(R.dimen.invitations_max_content_width);
        // The recycler is 400 px wider than its maximum content width, so its padding splits the
        // excess as 200 on each side.
        root.addView(recycler, new FrameLayout.LayoutParams(max + 400, 300));
        ShadowLooper.idleMainLooper();
        assertEquals(200, recycler.getPaddingLeft());
        assertEquals(200, recycler.getPaddingRight());
    }

    @Test
    public void fabricCallbacksHearActivityLifecycle() throws Exception {
        final List<String> steps = new ArrayList<>();
        LifeCycleCallbackManager.Callbacks callbacks = new LifeCycleCallbackManager.Callbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                steps.add(a.getClass().getSimpleName());
            }
        };
        Class<?> fabric = Class.forName("io.fabric.sdk.android.LifecycleCallbacksRegistrar");
        Constructor<?> registrar = fabric.getDeclaredConstructor(Application.class);
        Method register = fabric.getDeclaredMethod("registerCallbacks",
                LifeCycleCallbackManager.Callbacks.class);
        registrar.setAccessible(true);
        register.setAccessible(true);
        // A null Application makes registration report false and the real one true; the single
        // recorded name comes from the activity built afterwards, not the one from setUp.
        assertFalse((Boolean) register.invoke(registrar.newInstance((Object) null), callbacks));
        assertTrue((Boolean) register.invoke(registrar.newInstance(activity.getApplication()),
                callbacks));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("Activity"), steps);
    }

    @Test
    public void forwardingStreamPassesWritesAndFlushAndIgnoresClose() throws Exception {
        // The target counts flush and close calls instead of doing anything.
        final int[] calls = new int[2]; // flushes, closes
        ByteArrayOutputStream target = new ByteArrayOutputStream() {
            @Override
            public void flush() {
                calls[0]++;
            }

            @Override
            public void close() {
                calls[1]++;
            }
        };
        Constructor<?> c = Class.forName("com.android.calendar.ForwardingOutputStream").getDeclaredConstructor(OutputStream.class);
        c.setAccessible(true);
        OutputStream out = (OutputStream) c.newInstance(target);
        out.write('a');
        out.write("bc".getBytes());
        // Offset 1 and length 2 of xdex give de, so the three write forms yield abcde; flush
        // reaches the target once and close never does.
        out.write("xdex".getBytes(), 1, 2);
        out.flush();
        out.close();
        assertEquals("abcde", target.toString());
        assertArrayEquals(new int[] {1, 0}, calls);
    }
}
