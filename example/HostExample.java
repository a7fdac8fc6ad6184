// The host's part, run under Robolectric: loads both plug-ins, delivers the SMS given on the command line through
// the host's SMS interceptor, adds what the popup shows to the to-do list as the person at the phone would, opens a
// page, prints what the plug-ins showed and saves each screen under target/screens.
//   mvn -q test -Dtest=HostExample -Dsms.from=95583 -Dsms.body='...' [-Dsms.from.2=... -Dsms.body.2=...]
//       [-Dpage=<view id>] [-Dalarm=<to-do alarm id>]

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpimsecure.plugin.norlezo.bg.PiNorleZoUD;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;
import com.tencent.qqpimsecure.plugin.norlezo.fg.view.timepicker.DateTimePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import meri.pluginsdk.HostPageActivity;
import meri.pluginsdk.HostWindowActivity;
import meri.pluginsdk.PluginManager;
import meri.service.aresengine.model.SmsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tcs.AresEngineManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HostExample {

    private final File screens = new File("target/screens");
    private final Set<View> overlays = new HashSet<View>();
    private int shots;
    private Activity popup;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        PluginManager.load(new PiNorleZo(), new PiNorleZoUD());
        settle();
        for (int i = 1; System.getProperty(i == 1 ? "sms.body" : "sms.body." + i) != null; i++) {
            SmsEntity sms = new SmsEntity();
            sms.address = System.getProperty(i == 1 ? "sms.from" : "sms.from." + i, "95583");
            sms.body = System.getProperty(i == 1 ? "sms.body" : "sms.body." + i);
            sms.date = System.currentTimeMillis();
            sms.type = 1;
            System.out.println("SMS from " + sms.address + ": " + sms.body);
            ((AresEngineManager) PluginManager.service(29)).getInterceptor("incoming_sms").getDataFilter().deliver(sms);
            settle();
            if (!showStarted() & !showOverlays()) {
                System.out.println("  nothing was recognised");
            }
        }
        // The popup asks the person at the phone to add its results to the to-do list.
        if (popup != null && !popup.isFinishing()) {
            click(popup.getWindow().getDecorView(), "加入待办");
            showStarted();
        }
        Bundle data = new Bundle();
        data.putInt("alarm_id", Integer.getInteger("alarm", -1));
        PluginManager.foreground().showPage(Integer.getInteger("page", 22609921), data);
        settle();
        showStarted();
        PluginManager.unload();
    }

    // Lets the plug-ins work for five seconds (the overlay closes itself after eight): background tasks and main looper.
    private void settle() {
        for (int i = 0; i < 5; i++) {
            PluginManager.awaitBackground(10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    // Starts what the plug-ins asked the host to show, as Android would, and prints and saves each screen.
    private boolean showStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean shown = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            intent.setExtrasClassLoader(getClass().getClassLoader());
            if (HostWindowActivity.class.getName().equals(intent.getComponent().getClassName())) {
                ArrayList<MatchResult> results = intent.getParcelableArrayListExtra("match_result");
                for (MatchResult result : results) {
                    System.out.println("  recognised scene type " + result.getStyleIntValue() + ": " + result.values);
                }
                Activity window = Robolectric.buildActivity(HostWindowActivity.class, intent).setup().get();
                // A result recognised while the popup is open is added to it, and the new window closes at once.
                if (!window.isFinishing() || popup == null) {
                    popup = window;
                }
                save("window " + intent.getIntExtra("window_type", 0), popup.getWindow().getDecorView());
            } else {
                Activity page = Robolectric.buildActivity(HostPageActivity.class, intent).setup().get();
                settle();
                // The to-do list asks for a reminder time for some results: the time it offers is taken.
                Dialog picker = ShadowDialog.getLatestDialog();
                if (picker instanceof DateTimePickerDialog && picker.isShowing()) {
                    save("time picker", picker.getWindow().getDecorView());
                    click(picker.getWindow().getDecorView(), "确定");
                    settle();
                }
                save("page " + intent.getIntExtra("view_id", 0), page.getWindow().getDecorView());
            }
            shown = true;
        }
        return shown;
    }

    // The verification-code overlay is added straight to the window manager.
    private boolean showOverlays() throws Exception {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        boolean shown = false;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            int type = ((WindowManager.LayoutParams) view.getLayoutParams()).type;
            if (type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW && overlays.add(view)) {
                save("overlay", view);
                shown = true;
            }
        }
        return shown;
    }

    private void save(String name, View view) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        System.out.println("  shown: " + name + ": " + String.join(" | ", texts));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, (++shots) + "-" + name.replace(' ', '-') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
