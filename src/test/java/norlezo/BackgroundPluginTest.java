/*
 * Drives the background plug-in through the host services that PluginManager hands out. SMS go to
 * the data filter of the incoming-SMS interceptor, server pushes go through the Conch service, and
 * events go over the event bus. The main looper and background work are then drained before the
 * assertions run. Each test expects template version 0 for a sample sender before its first
 * download and 1 after it. The helpers at the end build requests and read started activity intents
 * and system overlay windows.
 */
package norlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqpimsecure.dao.DaoCreator;
import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.ScanConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meri.pluginsdk.HostWindowActivity;
import meri.pluginsdk.PluginManager;
import meri.service.EventBus;
import meri.service.aresengine.model.SmsEntity;
import meri.service.conch.ConchService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tcs.AresEngineManager;
import tcs.ConchStringList;
import tcs.NetworkType;
import tcs.NetworkUtil;
import tcs.StructCodec;

// The background plug-in as the host drives it: incoming SMS, template downloads, daily sync, server pushes.
public class BackgroundPluginTest extends PluginTestBase {

    /**
     * It reads the same template tables that NorleZoDownloader.store writes through its own
     * SmsTemplateDao, so getMaxVersion tells whether a download stored anything for a number.
     */
    private final SmsTemplateDao dao = new SmsTemplateDao();

    @Test
    public void incomingSmsIsRecognisedAndShown() {
        // Version 0 here and 1 after delivery expect that handling the flight SMS leaves templates
        // of version 1 stored for its sender.
        assertEquals(0, dao.getMaxVersion("95583"));
        SmsEntity flight = SmsSamples.flightSample();
        deliver(flight);
        // The popup is a HostWindowActivity start with window type 22610020 and a single
        // MatchResult of style type 2. Its values are parsed out of the sample body.
        Intent intent = nextStarted();
        assertNotNull("no popup for the flight SMS", intent);
        assertEquals(HostWindowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(22610020, intent.getIntExtra("window_type", 0));
        ArrayList<MatchResult> results = intent.getParcelableArrayListExtra("match_result");
        assertEquals(1, results.size());
        MatchResult result = results.get(0);
        assertEquals(2, result.getStyleIntValue());
        assertEquals("2", result.styles.get(MatchResult.STYLE_KEY_TYPE).value);
        assertEquals("CA1501", result.values.get("flightNumber"));
        assertEquals("北京", result.values.get("departureCity"));
        assertEquals("上海", result.values.get("destinationCity"));
        assertEquals("中国国际航空", result.values.get("airline"));
        assertEquals("95583", result.smsEntity.address);
        // The flag is set on the very entity that was delivered. An SMS that is not handled keeps
        // flags 0, as the last two cases check.
        assertTrue((flight.flags & SmsEntity.FLAG_SCENE_HANDLED) != 0);
        assertEquals(1, dao.getMaxVersion("95583"));

        SmsEntity code = SmsSamples.bankSample();
        deliver(code);
        // A verification code starts no activity; it is shown in a view added to the window
        // manager with a system window type, which overlays() picks out.
        assertNull("a verification code goes to the overlay, not the popup", nextStarted());
        List<View> overlays = overlays();
        assertEquals(1, overlays.size());
        assertEquals("验证码：385216", ((TextView) overlays.get(0).findViewById(R.id.c3)).getText().toString());
        assertTrue((code.flags & SmsEntity.FLAG_SCENE_HANDLED) != 0);

        // A mobile sender is never matched, even when templates are held for it.
        SmsEntity mobile = SmsSamples.sample("+86 138 1234 5678", SmsSamples.flightSample().body);
        // With these templates held for the normalised number, matchSms on its own succeeds. So
        // the missing popup and the untouched flags after deliver come from the sender check, not
        // from a missing template.
        dao.insertPhoneTemplates(Collections.singletonList(bundle("13812345678", 201, 2, 1)));
        assertNotNull("held templates would match it", SmsTemplateMatcher.matchSms(mobile));
        deliver(mobile);
        assertNull(nextStarted());
        assertEquals(0, mobile.flags);

        // An SMS that no scene recognises starts nothing and keeps flags 0.
        SmsEntity unknown = SmsSamples.sample("10086", "您本月话费余额为35.20元，流量剩余1.5GB。");
        deliver(unknown);
        assertNull(nextStarted());
        assertEquals(0, unknown.flags);
    }

    /**
     * download() asks with the version the DAO holds. The second call therefore asks with version
     * 1 and gets back 0, the number of phone templates stored.
     */
    @Test
    public void templatesAreDownloadedForSenders() {
        assertEquals(0, dao.getMaxVersion("95538"));
        assertEquals(0, dao.queryTemplatesByPhone("95538").size());
        assertEquals(1, download("95538"));
        assertEquals(1, dao.getMaxVersion("95538"));
        assertEquals(101, dao.queryTemplatesByPhone("95538").get(0).detail.id);
        assertEquals("held version: nothing new", 0, download("95538"));
        assertEquals(1, dao.queryTemplatesByPhone("95538").size());
        // Same number and template id 101 but version 2: the stored row is overwritten, so the
        // count stays 1 and the maximum version becomes 2.
        dao.replacePhoneTemplates(Collections.singletonList(bundle("95538", 101, 1, 2)));
        assertEquals("replaced, not added", 1, dao.queryTemplatesByPhone("95538").size());
        assertEquals(2, dao.getMaxVersion("95538"));

        // Command 1531 carries a ';'-separated list of numbers, and templates are downloaded for
        // each of them. The test waits for background work before it checks the versions.
        push(1531, "95583;12306");
        PluginManager.awaitBackground(10000);
        assertEquals(1, dao.getMaxVersion("95583"));
        assertEquals(1, dao.getMaxVersion("12306"));
        assertEquals(201, dao.queryTemplatesByPhone("95583").get(0).detail.id);
        assertEquals(901, dao.queryTemplatesByPhone("12306").get(0).detail.id);
    }

    /**
     * The sync runs only on Wi-Fi, 300 s after event 1019 or 1020, and not again while the last
     * sync time lies within a day. It then requests templates for the non-mobile senders of the
     * SMS store.
     */
    @Test
    public void dailySyncDownloadsForStoredSendersOverWifi() {
        // The two stored senders, 95538 and 95583, are the ones the first sync must cover.
        DaoCreator.getSmsDao().insert(SmsSamples.expressLockerSample());
        DaoCreator.getSmsDao().insert(SmsSamples.flightSample());

        NetworkUtil.networkType = NetworkType.MOBILE;
        fire(1019);
        idle(300);
        assertEquals("no sync over a mobile network", 0, dao.getMaxVersion("95538"));
        assertEquals(0, ScenePrefs.getInstance().getLastSyncTime());

        NetworkUtil.networkType = NetworkType.WIFI;
        fire(1020);
        // 299 s leaves the delayed sync pending; the one further second runs it.
        idle(299);
        assertEquals("not before 300 s", 0, dao.getMaxVersion("95538"));
        idle(1);
        assertEquals(1, dao.getMaxVersion("95538"));
        assertEquals(1, dao.getMaxVersion("95583"));
        assertTrue(ScenePrefs.getInstance().getLastSyncTime() > 0);

        DaoCreator.getSmsDao().insert(SmsSamples.hotelSample());
        fire(1019);
        idle(300);
        assertEquals("not again within a day", 0, dao.getMaxVersion("95010"));

        // Moving the last sync two days back lets the next event sync again. Only now does the
        // hotel sender 95010, stored after the previous sync, get its templates.
        ScenePrefs.getInstance().setLastSyncTime(System.currentTimeMillis() - 2 * 86400000L);
        fire(1019);
        idle(300);
        assertEquals(1, dao.getMaxVersion("95010"));

        // A sync still waiting when the plug-in is unloaded goes with it.
        fire(1019);
        // No assertion follows; the idle after unload only has to complete without error.
        PluginManager.unload();
        idle(300);
    }

    @Test
    public void serverSwitchesChangeWhatIsShown() {
        // Command 845 carries a comma-separated list of disabled scene types and replaces the
        // previous list, so pushing "23" enables 12 again. 1558 turns notices off with "0" and on
        // with "1", and 1533 does the same for the notice limit.
        push(845, "12,18");
        assertFalse(SmsTemplateMatcher.isTypeEnabled(12));
        assertFalse(SmsTemplateMatcher.isTypeEnabled(18));
        assertTrue(SmsTemplateMatcher.isTypeEnabled(16));
        deliver(flightAt(-3000));
        assertNull("flight category disabled", nextStarted());

        push(845, "23");
        assertTrue(SmsTemplateMatcher.isTypeEnabled(12));
        push(1558, "0");
        assertFalse(ScenePrefs.getInstance().isNoticeEnabled());
        SmsEntity off = flightAt(-2000);
        deliver(off);
        assertNull("notices off", nextStarted());
        assertEquals(0, off.flags);

        push(1558, "1");
        push(1533, "1");
        assertTrue(ScenePrefs.getInstance().isNoticeLimitEnabled());
        deliver(flightAt(-1000));
        assertNotNull("notices on again", nextStarted());

        // With the 1533 limit on, notices stop once the guide dialog has been shown twice unconfirmed.
        ScenePrefs.getInstance().setNoticeCount(2);
        // A notice count of 2 with the limit on is enough to suppress the popup.
        deliver(flightAt(0));
        assertNull("limit reached", nextStarted());
        push(1533, "0");
        assertFalse(ScenePrefs.getInstance().isNoticeLimitEnabled());
        deliver(flightAt(1000));
        assertNotNull("limit switched off", nextStarted());
    }

    /**
     * Calls the interceptor's data filter the way the host would on receipt, then calls settle()
     * so that popup and flags can be checked right away.
     */
    private static void deliver(SmsEntity sms) {
        ((AresEngineManager) PluginManager.service(29)).getInterceptor("incoming_sms").getDataFilter().deliver(sms);
        settle();
    }

    /**
     * The single value is wrapped in a ConchStringList, encoded with StructCodec and pushed under
     * the command id through service 17.
     */
    private static void push(int cmdId, String value) {
        ConchStringList list = new ConchStringList();
        list.values = new ArrayList<String>(Collections.singletonList(value));
        ((ConchService) PluginManager.service(17)).push(cmdId, StructCodec.encode(list));
    }

    /**
     * Fires the event on the event bus (service 8) with an empty Intent.
     */
    private static void fire(int eventId) {
        ((EventBus) PluginManager.service(8)).fire(eventId, new Intent());
    }

    /**
     * Advances the main looper's clock by the given seconds, running whatever was posted for that
     * span. It then waits for any background work those tasks started.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        PluginManager.awaitBackground(10000);
    }

    /**
     * Idling first records activity starts that were posted to the main thread. The extras class
     * loader is set so that the MatchResult parcelables in the extras can be read back.
     */
    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            intent.setExtrasClassLoader(BackgroundPluginTest.class.getClassLoader());
        }
        return intent;
    }

    /**
     * Keeps only views whose layout type is FIRST_SYSTEM_WINDOW or above, that is system windows
     * such as the code overlay; activity windows are left out.
     */
    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<View>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Asks with the held version, as NorleZoSyncer does without force. start runs the download and
     * calls the callback before it returns, so code[0] holds the result; MIN_VALUE would remain
     * only if the callback never ran.
     */
    private static int download(String number) {
        ScanConfig config = new ScanConfig();
        config.label = number;
        config.version = new SmsTemplateDao().getMaxVersion(number);
        Map<String, ScanConfig> map = new HashMap<String, ScanConfig>();
        map.put(number, config);
        final int[] code = {Integer.MIN_VALUE};
        new NorleZoDownloader().start(map, c -> code[0] = c);
        return code[0];
    }

    /**
     * A flight sample whose date is shifted by the offset in milliseconds.
     */
    private static SmsEntity flightAt(long offsetMs) {
        SmsEntity sms = SmsSamples.flightSample();
        sms.date += offsetMs;
        return sms;
    }

    /**
     * One SceneBundle for the number with a single PhoneStyleInfo. Its version is what
     * getMaxVersion later reports for that number.
     */
    private static SceneBundle bundle(String number, int templateId, int styleId, int version) {
        PhoneStyleInfo item = new PhoneStyleInfo();
        item.templateId = templateId;
        item.styleId = styleId;
        item.version = version;
        SceneBundle bundle = new SceneBundle();
        bundle.phoneNum = number;
        bundle.styleInfoList = new ArrayList<PhoneStyleInfo>(Collections.singletonList(item));
        return bundle;
    }
}
