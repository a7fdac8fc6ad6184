/*
 * Drives the foreground plug-in's UI for match results. A verification code goes to an overlay
 * added straight to the window manager, while other results open the popup window as a
 * HostWindowActivity with one pager card per result. The tests download real templates for the
 * SmsSamples messages through downloadAndMatch, and advance the main looper by set amounts of time
 * to reach timed behaviour. Clicking a card closes the popup, opens a page with every result, and
 * leads to to-dos and reminders being stored. A second popup request while one is shown is merged
 * into the first.
 */
package norlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.time.Duration;
import java.util.ArrayList;

import meri.pluginsdk.HostPageActivity;
import meri.pluginsdk.HostWindowActivity;
import meri.pluginsdk.PluginManager;
import meri.pluginsdk.ReminderPlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tcs.Reporter;
import uilib.pages.viewpager.ViewPager;

// The verification-code overlay and the match-result popup (window 22610020) of the foreground plug-in.
public class PopupAndOverlayTest extends PluginTestBase {

    @Test
    public void verificationCodeOverlayShowsCodeAndCopiesIt() {
        MatchResult code = downloadAndMatch(SmsSamples.bankSample());
        Bundle todo = new Bundle();
        // The to-do code and the report strings below are checked as the plug-in uses them.
        todo.putInt("todo", 22622210);
        todo.putParcelable("match_result", code);
        PluginManager.foreground().handleTodo(todo, null);
        // The overlay is added by work posted to the main looper, so time must pass before it can
        // be found.
        idle(1);

        View overlay = overlay();
        assertNotNull("overlay shown", overlay);
        assertEquals("验证码：385216", ((TextView) overlay.findViewById(R.id.c3)).getText().toString());
        assertEquals("招商银行", ((TextView) overlay.findViewById(R.id.c4)).getText().toString());
        assertTrue(Reporter.records().contains("264697 [3, 0]"));

        // The c5 view is the copy button: it puts only the digits on the clipboard, shows a toast
        // and records a report.
        overlay.findViewById(R.id.c5).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("385216", clipboard.getText().toString());
        assertEquals("验证码复制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Reporter.records().contains("264697 [3, 2]"));
        idle(1);
        assertNull("overlay gone after copying", overlay());
    }

    @Test
    public void showMatchResultSendsCodesToTheOverlayThatClosesItselfAndDropsIncompleteResults() {
        PiNorleZo.getInstance().showMatchResult(downloadAndMatch(SmsSamples.bankSample()));
        // Seven seconds later the overlay is still there. Two more, nine in total, and it has
        // gone, which brackets the eight-second timeout.
        idle(7);
        assertNotNull(overlay());
        assertNull("no popup window for a code", startNext(HostWindowActivity.class));
        idle(2);
        assertNull("overlay removes itself after 8 s", overlay());

        MatchResult incomplete = downloadAndMatch(SmsSamples.flightSample());
        // With a required field removed, the result fails the field check and neither window nor
        // overlay appears.
        incomplete.values.remove("flightNumber");
        PiNorleZo.getInstance().showMatchResult(incomplete);
        assertNull(startNext(HostWindowActivity.class));
        assertNull(overlay());
    }

    @Test
    public void popupCardsBecomeToDosWithReminders() {
        MatchResult flight = downloadAndMatch(SmsSamples.flightSample());
        PiNorleZo.getInstance().showMatchResult(flight);
        HostWindowActivity single = startNext(HostWindowActivity.class);
        View popup = single.getView();
        assertNotNull(findText(popup, "识别到1条服务短信"));
        assertEquals(1, pagerOf(popup).getChildCount());
        // Closing only finishes the popup, without the page that a card click opens.
        findText(popup, "关闭").performClick();
        assertTrue(single.isFinishing());
        assertNull("closing opens no page", startNext(HostPageActivity.class));

        MatchResult train = downloadAndMatch(SmsSamples.trainSample());
        MatchResult hotel = downloadAndMatch(SmsSamples.hotelSample());
        PluginManager.foreground().openView(22610020, resultsBundle(flight, train, hotel));
        HostWindowActivity three = startNext(HostWindowActivity.class);
        popup = three.getView();
        assertNotNull(findText(popup, "识别到3条服务短信"));
        ViewPager pager = pagerOf(popup);
        assertEquals(3, pager.getChildCount());
        View shown = null;
        // Keeps the last visible child as the card on show.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown = pager.getChildAt(i);
            }
        }
        assertNotNull(findText(shown, "北京"));
        shown.performClick();
        assertTrue(three.isFinishing());

        // The card click started the results page with all three results in its intent.
        HostPageActivity page = startNext(HostPageActivity.class);
        assertEquals(22609921, page.getIntent().getIntExtra("view_id", 0));
        ArrayList<MatchResult> handed = page.getIntent().getParcelableArrayListExtra("match_result");
        assertEquals(3, handed.size());
        // Storing the to-dos and reminders runs in the background, so the plug-ins must settle
        // before they are counted.
        settle();
        assertEquals(3, ToDoDao.queryToDosWithSms(true).size());
        assertEquals(3, ReminderPlugin.reminders().size());
        assertTrue(Reporter.records().contains("264697 [2, 1]"));
    }

    @Test
    public void secondPopupWhileOneIsShownAddsItsCardsToIt() {
        PluginManager.foreground().openView(22610020, resultsBundle(downloadAndMatch(SmsSamples.flightSample())));
        HostWindowActivity first = startNext(HostWindowActivity.class);
        PluginManager.foreground().openView(22610020, resultsBundle(downloadAndMatch(SmsSamples.hotelSample())));
        HostWindowActivity second = startNext(HostWindowActivity.class);
        // The second window activity gets no view and finishes at once. Its card is added to the
        // first popup, whose count goes up to two.
        assertNull(second.getView());
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        assertNotNull(findText(first.getView(), "识别到2条服务短信"));
        assertEquals(2, pagerOf(first.getView()).getChildCount());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // The overlay that the plug-in added straight to the window manager, or null.
    private static View overlay() {
        // The overlay is recognised by a window type at or above FIRST_SYSTEM_WINDOW. The first
        // such view is returned.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                return view;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first ViewPager found, or null if there is none.
     */
    private static ViewPager pagerOf(View root) {
        if (root instanceof ViewPager) {
            return (ViewPager) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ViewPager found = pagerOf(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string. Partial matches
     * do not count.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
