package norlezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.qqpimsecure.plugin.norlezo.bg.PiNorleZoUD;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.ScanConfig;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import meri.pluginsdk.PluginManager;
import meri.service.aresengine.model.SmsEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Loads both plug-ins into the host stand-ins before each test and unloads them after it.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class PluginTestBase {

    @Before
    public void loadPlugins() {
        // Both plug-ins are loaded together, and their start-up work is run to the end before the
        // test body.
        PluginManager.load(new PiNorleZo(), new PiNorleZoUD());
        settle();
    }

    @After
    public void unloadPlugins() {
        // Pending background tasks finish first, so none runs after the plug-ins are unloaded.
        PluginManager.awaitBackground(10000);
        PluginManager.unload();
    }

    // Lets the plug-ins work for five seconds of main-looper time, background tasks finished between the steps.
    protected static void settle() {
        // Main-looper tasks and background tasks alternate, so work that one posts to the other is
        // done within the five steps. The last wait catches work posted by the final step.
        for (int i = 0; i < 5; i++) {
            PluginManager.awaitBackground(10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        PluginManager.awaitBackground(10000);
    }

    // Downloads the templates of the sample's sender as PiNorleZoUD does, then matches the sample.
    protected static MatchResult downloadAndMatch(SmsEntity sms) {
        // The label is the normalized sender number. The highest version already stored for it
        // goes into the download request.
        String label = tcs.PhoneNumbers.normalize(sms.address);
        ScanConfig config = new ScanConfig();
        config.label = label;
        config.version = new SmsTemplateDao().getMaxVersion(label);
        Map<String, ScanConfig> map = new HashMap<String, ScanConfig>();
        map.put(label, config);
        new NorleZoDownloader().start(map, null);
        return SmsTemplateMatcher.matchSms(sms);
    }

    // The next activity the plug-ins asked the host to start, created as Android would, or null.
    protected static <T extends Activity> T startNext(Class<T> type) {
        // Start requests still queued on the main looper are run first, so the intent below is not
        // missed.
        shadowOf(Looper.getMainLooper()).idle();
        // Each intent read here is consumed, so the next call sees the following start or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The new activity's own start-up work is finished before it is handed back.
        settle();
        return activity;
    }

    // Opens a page of the foreground plug-in as the host does.
    protected static meri.pluginsdk.HostPageActivity openPage(int viewId, Bundle data) {
        PluginManager.foreground().showPage(viewId, data);
        return startNext(meri.pluginsdk.HostPageActivity.class);
    }

    protected static Bundle resultsBundle(MatchResult... results) {
        ArrayList<MatchResult> list = new ArrayList<MatchResult>();
        for (MatchResult result : results) {
            list.add(result);
        }
        Bundle bundle = new Bundle();
        // Pages and the popup window read the results under the key "match_result".
        bundle.putParcelableArrayList("match_result", list);
        return bundle;
    }
}
