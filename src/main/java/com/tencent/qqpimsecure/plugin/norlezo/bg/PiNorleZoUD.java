/*
 * Watches incoming SMS through an engine data filter, downloads templates for each sender it
 * accepts, matches the message and forwards any hit to the host. onCreate must run first: it sets
 * the static instance, initialises the environment and ScenePrefs, registers event and push
 * listeners, and hooks this object into the "incoming_sms" interceptor in the background;
 * onDestroy undoes each of these steps. Results that are not the verification-code style go into
 * pendingMatchResults, and flushMatchResults later drains them as one event. Push commands change
 * the ScenePrefs flags that canSendMatchNotice reads, and events 1019/1020 lead to a debounced
 * template sync.
 */
package com.tencent.qqpimsecure.plugin.norlezo.bg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpimsecure.dao.SettingsDao;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.ScanConfig;
import com.tencent.qqpimsecure.service.AppStateUtil;
import com.tencent.qqpimsecure.service.UiState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import meri.pluginsdk.BasePlugin;
import meri.pluginsdk.IPiInfo;
import meri.pluginsdk.PiUnloadState;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.service.aresengine.DataFilter;
import meri.service.aresengine.model.SmsEntity;
import meri.service.conch.ConchService;

import norlezo.ResultValidator;
import norlezo.PhoneUtil;
import norlezo.NorleZoPlugin;
import norlezo.NorleZoDownloader;
import norlezo.NorleZoSyncer;
import norlezo.NorleZoEnv;
import norlezo.ScenePrefs;
import norlezo.SmsTemplateDao;
import norlezo.SmsTemplateMatcher;

import tcs.SmsAccess;
import tcs.NetworkType;
import tcs.BackgroundTask;
import tcs.StructCodec;
import tcs.EventCenter;
import tcs.ThreadPool;
import tcs.PhoneNumbers;
import tcs.ConchStringList;
import tcs.MainHandler;
import tcs.TaskScheduler;
import tcs.AresEngineManager;
import tcs.TelephonyEntity;
import tcs.NetworkUtil;
import tcs.StatReporter;

/**
 * Receives filtered entities through onFilterResult only after scheduleAsyncWork has set this
 * object as the data listener of the "incoming_sms" interceptor.
 */
public class PiNorleZoUD extends BasePlugin implements DataFilter.Listener {

    /**
     * 300000 ms is five minutes; each scheduling event restarts this wait, so the sync check runs
     * five minutes after the last event in a burst.
     */
    private static final int SYNC_TEMPLATES_DELAY_MS = 300000;
    /**
     * 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647); the 30L keeps
     * the product in long arithmetic so it cannot overflow.
     */
    private static final long FORCE_SYNC_INTERVAL_MS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static PiNorleZoUD instance;
    /**
     * Filled in about two seconds after onCreate by an asynchronous request; until then, or if
     * that request fails, match statistics report version 0.
     */
    private IPiInfo pluginInfo = null;
    /**
     * Holds only the most recent accepted message and is used to drop an immediate repeat of it.
     */
    private SmsEntity lastSms;

    /**
     * Written by handleMatchResult on a pool thread and drained by flushMatchResults, which may
     * run on another thread; the synchronized wrapper guards single adds.
     */
    private List<MatchResult> pendingMatchResults =
            Collections.synchronizedList(new ArrayList<MatchResult>());

    /**
     * Runs on the main looper; message 2 only triggers scheduleTemplateSync, which performs quick
     * checks and hands the real work to the thread pool.
     */
    protected Handler mHandler = new MainHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 2:
                    scheduleTemplateSync();
                    break;
            }
        }
    };

    /**
     * Shared by events 1019 and 1020; each one (re)schedules a delayed template-sync check.
     */
    private EventCenter.Listener scheduleListener = new EventCenter.Listener() {
        public void onEvent(int eventId, Intent data) {
            switch (eventId) {
                case 1019:
                case 1020:
                    // Removing the pending message first merges bursts: with 1019 at 0 s and 1020
                    // at 60 s, only one check runs, at 360 s.
                    mHandler.removeMessages(2);
                    mHandler.sendEmptyMessageDelayed(2, SYNC_TEMPLATES_DELAY_MS);
                    break;
            }
        }
    };

    /**
     * On event 1013 or 1032, delivers queued match results, but only while notices are still
     * allowed.
     */
    private EventCenter.Listener flushListener = new EventCenter.Listener() {
        public void onEvent(int eventId, Intent data) {
            switch (eventId) {
                case 1013:
                case 1032:
                    if (canSendMatchNotice()) {
                        flushMatchResults();
                    }
                    break;
            }
        }
    };

    /**
     * Returns null outside the window between onCreate and onDestroy, and callers such as the
     * delayed request assume a live instance.
     */
    public static PiNorleZoUD getInstance() {
        return instance;
    }

    @Override
    public void onCreate(PluginContext context) {
        super.onCreate(context);

        // Assigned before anything else because the delayed runnable and the EventCenter lookup
        // below go through getInstance().
        instance = this;
        NorleZoPlugin.getInstance().init(context);
        NorleZoEnv.init(false, getPluginContext());
        // Many methods call ScenePrefs.getInstance() without a null check, so it has to exist
        // before listeners that reach those methods are registered.
        if (ScenePrefs.getInstance() == null) {
            ScenePrefs.initInTransaction(this, false);
        }

        // Key 264824 is saved as 1 here and set back to 0 in onUnload.
        StatReporter.saveInt(context, 264824, 1);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                Bundle request = new Bundle();
                request.putInt("todo", 22622209);
                PiNorleZoUD.getInstance().sendRequest(request, new PluginCallbacks.RequestCallback() {
                    public void onError(int action, String uri, Bundle result) {
                    }

                    public void onSuccess(Bundle request, Bundle result) {
                        pluginInfo = (IPiInfo) result.get("plugin.info");
                    }
                });
            }
        }, 2000L);

        // Service 8 is cast to EventCenter; each listener is registered under two event ids, and
        // onDestroy unregisters each listener object as a whole.
        EventCenter eventManager = (EventCenter) getInstance().getPluginContext().getService(8);
        eventManager.register(1019, scheduleListener);
        eventManager.register(1020, scheduleListener);
        eventManager.register(1013, flushListener);
        eventManager.register(1032, flushListener);

        registerConchListeners();
        scheduleAsyncWork();
    }

    /**
     * Proceeds only on a connected WiFi network and only when the last recorded sync is more than
     * 86,400,000 ms (24 hours) old. For example, a sync 25 hours ago gives 90,000,000, which
     * passes.
     */
    private void scheduleTemplateSync() {
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI && NetworkUtil.isConnected()) {
            long lastCheck = ScenePrefs.getInstance().getLastSyncTime();
            if (System.currentTimeMillis() - lastCheck > 86400000L) {
                ((ThreadPool) getInstance().getPluginContext().getService(4)).execute(
                        new Runnable() {
                            public void run() {
                                // A forced sync is chosen when the recorded force time is over 30
                                // days old. If no force time is recorded (reads 0), the last sync
                                // time is used instead, so a stored 0 there also gives a
                                // difference above 30 days and forces the sync.
                                long lastUpdate = ScenePrefs.getInstance().getLastForceSyncTime();
                                boolean needForce = false;
                                if (lastUpdate != 0L) {
                                    if (System.currentTimeMillis() - lastUpdate > FORCE_SYNC_INTERVAL_MS) {
                                        needForce = true;
                                    }
                                } else {
                                    if (System.currentTimeMillis() - ScenePrefs.getInstance().getLastSyncTime()
                                            > FORCE_SYNC_INTERVAL_MS) {
                                        needForce = true;
                                    }
                                }
                                if (needForce) {
                                    ScenePrefs.getInstance().setLastForceSyncTime(System.currentTimeMillis());
                                }
                                // Both stamps are written before syncSamples runs, so the next
                                // attempt waits a full day whatever the outcome of this sync.
                                ScenePrefs.getInstance().setLastSyncTime(System.currentTimeMillis());
                                new NorleZoSyncer().syncSamples(needForce);
                            }
                        },
                        "init download scene template");
            }
        }
    }

    @Override
    public void onDestroy() throws Exception {
        // Clears the pending plugin-info runnable and any queued sync message, so neither can run
        // after instance becomes null.
        mHandler.removeCallbacksAndMessages(null);
        NorleZoPlugin.release();
        instance = null;
        NorleZoEnv.destroy();

        EventCenter eventManager = (EventCenter) getPluginContext().getService(8);
        eventManager.unregister(scheduleListener);
        eventManager.unregister(flushListener);

        unregisterConchListeners();
        ((AresEngineManager) getPluginContext().getService(29)).getInterceptor("incoming_sms").getDataFilter().setDataListener(null);
        // super.onDestroy is called last, after the listeners and the engine data listener have
        // been detached.
        super.onDestroy();
    }

    /**
     * Defers engine setup to the TaskScheduler (service 7) so onCreate does not block on
     * AresEngineManager.init.
     */
    private void scheduleAsyncWork() {
        BackgroundTask task = new BackgroundTask() {
            public void run() {
                try {
                    // If the sleep is interrupted, the trace is printed and the task still goes on
                    // to register the listener.
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AresEngineManager engineManager =
                        (AresEngineManager) PiNorleZoUD.this.getPluginContext().getService(29);
                engineManager.init();
                // From this point, incoming SMS reach onFilterResult; onDestroy sets this listener
                // back to null.
                engineManager.getInterceptor("incoming_sms").getDataFilter().setDataListener(PiNorleZoUD.this);
            }

            public String getName() {
                return "NorleZoUD.AsyncWork";
            }
        };

        ((TaskScheduler) getPluginContext().getService(7)).addTask(task, 1);
    }

    /**
     * These four timestamps are shared by all matches; the download callback writes them on a pool
     * thread, and they only feed the durations in the match statistics.
     */
    private long downloadStartTime = 0L;
    private long downloadDoneTime = 0L;
    private long matchStartTime = 0L;
    private long matchDoneTime = 0L;

    /**
     * Drops non-SMS entities, repeats and senders accepted by PhoneUtil.isMobile. It then runs
     * download and match on the pool and blocks the calling thread for at most two seconds. All
     * exceptions are swallowed, so the filter never sees one thrown.
     */
    public void onFilterResult(TelephonyEntity entity, int eventType, int result, Object... args) {
        try {
            if (entity == null || !(entity instanceof SmsEntity)) {
                return;
            }
            final SmsEntity sms = (SmsEntity) entity;

            // Ignore a repeat of the previous message
            if (lastSms != null && lastSms.getAddress() != null && lastSms.getBody() != null) {
                if (lastSms.getAddress().equals(sms.getAddress())
                        && Math.abs(lastSms.getDate() - sms.getDate()) < 600L
                        && lastSms.getBody().equals(sms.getBody())) {
                    return;
                }
            }
            // Only messages that pass the repeat check replace lastSms.
            lastSms = sms;

            String number = PhoneNumbers.normalize(sms.getAddress());
            // Only senders for which isMobile is false go on to template matching.
            if (PhoneUtil.isMobile(number)) {
                return;
            }

            // The latch lets this thread wait for the download callback, which counts it down
            // after handleMatchResult.
            final CountDownLatch latch = new CountDownLatch(1);
            ((ThreadPool) getPluginContext().getService(4)).execute(
                    new Runnable() {
                        public void run() {
                            String number = PhoneNumbers.normalize(sms.address);
                            // The map holds one entry keyed by the normalized number, carrying the
                            // current stored max version for that number, label set to the number
                            // and max set to 0.
                            int maxVersion = new SmsTemplateDao().getMaxVersion(number);

                            Map<String, ScanConfig> map = new HashMap<String, ScanConfig>();
                            ScanConfig config = new ScanConfig();
                            config.label = number;
                            config.max = 0;
                            config.version = maxVersion;
                            map.put(number, config);

                            NorleZoDownloader.Callback callback =
                                    new NorleZoDownloader.Callback() {
                                        public void onResult(int code) {
                                            // Matching runs whatever download code is returned;
                                            // the code itself is reported under key 264696 first.
                                            downloadDoneTime = System.currentTimeMillis();

                                            ArrayList<String> codeData = new ArrayList<String>();
                                            codeData.add(String.valueOf(code));
                                            StatReporter.reportList(NorleZoEnv.getPluginContext(), 264696, codeData, 4);

                                            matchStartTime = System.currentTimeMillis();
                                            MatchResult matchResult =
                                                    SmsTemplateMatcher.matchSms(sms);
                                            matchDoneTime = System.currentTimeMillis();

                                            // Statistics go out only when matchInfo exists: plugin
                                            // version (or 0), detail id, download time and match
                                            // time. For example, a download from 1000 to 1350 is
                                            // reported as 350.
                                            if (matchResult != null && matchResult.matchInfo != null) {
                                                ArrayList<String> matchData =
                                                        new ArrayList<String>();
                                                matchData.add(String.valueOf(
                                                        pluginInfo == null ? 0 : pluginInfo.version));
                                                matchData.add(
                                                        String.valueOf(
                                                                matchResult.matchInfo.detail.id));
                                                matchData.add(
                                                        String.valueOf(
                                                                downloadDoneTime - downloadStartTime));
                                                matchData.add(
                                                        String.valueOf(
                                                                matchDoneTime - matchStartTime));
                                                StatReporter.reportList(NorleZoEnv.getPluginContext(), 264641, matchData, 4);
                                            }

                                            // Also called with a null result; handleMatchResult
                                            // then returns without doing anything.
                                            handleMatchResult(matchResult, sms);
                                            // If anything above throws, this is not reached and
                                            // the waiting thread simply times out after two
                                            // seconds.
                                            latch.countDown();
                                        }
                                    };

                            // The start is stamped just before the download begins so that
                            // downloadDoneTime minus this value covers only the download.
                            downloadStartTime = System.currentTimeMillis();
                            new NorleZoDownloader().start(map, callback);
                        }
                    },
                    "scene_sms_match");

            // Wait up to two seconds for the match to finish
            try {
                // The return value is ignored; if the callback comes later it still finishes its
                // work, but the filter thread has already moved on.
                latch.await(2L, TimeUnit.SECONDS);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing for null input, blocked SMS or a disabled feature. Verification-code results go
     * straight to the host as a request; other styles are queued as notices. In either case the
     * SMS is only flagged when its gate passes.
     */
    public void handleMatchResult(MatchResult matchResult, SmsEntity sms) {
        if (matchResult == null || sms == null || sms.isBlocked || !isPluginEnabled()) {
            return;
        }

        // Results without the fields checked by ResultValidator are dropped before any SMS flag is
        // set.
        if (!ResultValidator.hasRequiredFields(matchResult)) {
            return;
        }

        if (matchResult.getStyleIntValue() == MatchResult.TYPE_VERIFY_CODE) {
            if (isCardEnabled()) {
                markSmsHandled(sms);
                Bundle request = new Bundle();
                request.putParcelable("match_result", matchResult);
                request.putInt("req_priority", 4);
                request.putInt("todo", 22622210);
                sendRequest(request, null);
            }
        } else if (canSendMatchNotice()) {
            markSmsHandled(sms);
            // Queued results are sent at once when the main UI is visible or the host is the top
            // activity; otherwise they wait for event 1013 or 1032.
            pendingMatchResults.add(matchResult);

            boolean topActivity = AppStateUtil.isTopActivity(pluginContext.hostContext);
            if (UiState.getInstance().isMainUiVisible() || topActivity) {
                flushMatchResults();
            }
        }
    }

    private void markSmsHandled(SmsEntity sms) {
        if (sms != null) {
            // OR keeps any flags already set and only adds FLAG_SCENE_HANDLED.
            sms.flags = sms.flags | SmsEntity.FLAG_SCENE_HANDLED;
        }
    }

    /**
     * The size test outside the lock is only a quick pre-check. Copy and clear happen together
     * under the list's lock, so an add from another thread lands either in this batch or in the
     * next one and is never lost between the two calls.
     */
    private void flushMatchResults() {
        if (pendingMatchResults != null && pendingMatchResults.size() > 0) {
            ArrayList<MatchResult> copy = new ArrayList<MatchResult>();
            synchronized (pendingMatchResults) {
                copy.addAll(pendingMatchResults);
                pendingMatchResults.clear();
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("match_result", copy);
            // All queued results go out together as one event 22610020 under the "match_result"
            // key.
            sendEvent(22610020, bundle);
        }
    }

    private boolean isPluginEnabled() {
        // Checks featureId, inherited from BasePlugin, against the current instance, which must
        // not be null.
        return getInstance().isFeatureEnabled(featureId);
    }

    private boolean canSendMatchNotice() {
        boolean granted = SmsAccess.isGranted();
        boolean noticeEnabled = ScenePrefs.getInstance().isNoticeEnabled();
        boolean limitEnabled = ScenePrefs.getInstance().isNoticeLimitEnabled();
        // Notices are blocked only when the limit is on and the count is at least 2: with the
        // limit on and a count of 2 this is false, while with the limit off even a count of 5
        // leaves it true.
        boolean notDisabled = !(limitEnabled && ScenePrefs.getInstance().getNoticeCount() >= 2);
        boolean autoDelete = ScenePrefs.getInstance().isAutoDeleteEnabled();

        // All five conditions must hold; auto-delete being on blocks notices even when everything
        // else is allowed.
        return noticeEnabled && granted && isPluginEnabled() && notDisabled && !autoDelete;
    }

    private boolean isCardEnabled() {
        boolean cardEnabled = SettingsDao.getInstance().isNorleZoCardEnabled();
        return isPluginEnabled() && cardEnabled;
    }

    /**
     * One listener serves all four command ids from conchCommandIds. Each case decodes params as a
     * ConchStringList, and each catch swallows its own decode or parse failure.
     */
    private void registerConchListeners() {
        ((ConchService) getPluginContext().getService(17))
                .registerPush(conchCommandIds(),
                        new ConchService.PushListener() {
                            public void onPush(ConchService.ConchPushInfo info) {
                                if (info == null || info.conch == null) {
                                    return;
                                }
                                switch (info.conch.cmdId) {
                                    case 1531:
                                        try {
                                            byte[] buf = info.conch.params;
                                            List<String> ids = ((ConchStringList) StructCodec.decode(buf, new ConchStringList(), false)).values;
                                            // Exactly one string is needed; it is split on ';' on
                                            // the pool thread. For example, "a;b" gives two map
                                            // entries, and numbers that normalize to the same
                                            // value collapse into one key, with the last one kept.
                                            if (ids != null && ids.size() == 1) {
                                                final String phoneList = ids.get(0);
                                                if (!TextUtils.isEmpty(phoneList)) {
                                                    ((ThreadPool) PiNorleZoUD.this.getPluginContext().getService(4)).execute(new Runnable() {
                                                        public void run() {
                                                            String[] phones = phoneList.split(";");
                                                            if (phones != null && phones.length > 0) {
                                                                Map<String, ScanConfig> map = new HashMap<String, ScanConfig>();
                                                                for (String phone : phones) {
                                                                    String number = PhoneNumbers.normalize(phone);
                                                                    int maxVersion = new SmsTemplateDao().getMaxVersion(number);
                                                                    ScanConfig config = new ScanConfig();
                                                                    config.label = number;
                                                                    config.max = 0;
                                                                    config.version = maxVersion;
                                                                    map.put(number, config);
                                                                }
                                                                // The download result is not used here; only the
                                                                // templates it fetches matter.
                                                                NorleZoDownloader.Callback callback = new NorleZoDownloader.Callback() {
                                                                    public void onResult(int code) {
                                                                    }
                                                                };
                                                                new NorleZoDownloader().start(map, callback);
                                                            }
                                                        }
                                                    }, "EConchID.ESCID_UPDATE_PHONE_TEMPLATE");
                                                }
                                            }
                                        } catch (Throwable t) {
                                        }
                                        break;
                                    case 1533:
                                        try {
                                            byte[] buf = info.conch.params;
                                            List<String> ids = ((ConchStringList) StructCodec.decode(buf, new ConchStringList(), false)).values;
                                            if (ids != null && ids.size() == 1) {
                                                // "0" turns the notice limit off and any other
                                                // integer turns it on; text that is not a number
                                                // throws NumberFormatException, which is caught,
                                                // leaving the setting unchanged.
                                                boolean enabled = Integer.parseInt(ids.get(0)) != 0;
                                                ScenePrefs.getInstance().setNoticeLimitEnabled(enabled);
                                            }
                                        } catch (Exception e) {
                                        }
                                        break;
                                    case 1558:
                                        try {
                                            byte[] buf = info.conch.params;
                                            List<String> ids = ((ConchStringList) StructCodec.decode(buf, new ConchStringList(), false)).values;
                                            if (ids != null && ids.size() == 1) {
                                                // Same parsing as 1533, but it sets the overall
                                                // notice switch that canSendMatchNotice checks
                                                // first.
                                                boolean enabled = Integer.parseInt(ids.get(0)) != 0;
                                                ScenePrefs.getInstance().setNoticeEnabled(enabled);
                                            }
                                        } catch (Exception e) {
                                        }
                                        break;
                                    case 845:
                                        try {
                                            byte[] buf = info.conch.params;
                                            List<String> ids = ((ConchStringList) StructCodec.decode(buf, new ConchStringList(), false)).values;
                                            // Unlike the other commands, one or more entries are
                                            // accepted here, though only the first is stored.
                                            if (ids != null && ids.size() > 0) {
                                                String disabledTypes = ids.get(0);
                                                ScenePrefs.getInstance().setDisabledTypes(disabledTypes);
                                            }
                                        } catch (Exception e) {
                                        }
                                        break;
                                }
                            }
                        });
    }

    private void unregisterConchListeners() {
        ((ConchService) getPluginContext().getService(17)).unregisterPush(conchCommandIds());
    }

    /**
     * Builds a new list on each call, so registration and unregistration stay in step only while
     * both go through this method.
     */
    private List<Integer> conchCommandIds() {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(1531);
        ids.add(1533);
        ids.add(1558);
        ids.add(845);
        return ids;
    }

    public int handleRequest(int process, Bundle request, Bundle result) {
        int status = 0;
        int todo = request.getInt("todo");
        switch (todo) {
            case 27:
                result.putBoolean("used_result", !ScenePrefs.getInstance().isAutoDeleteEnabled());
                break;
            default:
                return -9;
        }
        return status;
    }

    @Override
    public PiUnloadState onUnload() {
        // Queued results that were never flushed are dropped here, not delivered.
        if (pendingMatchResults != null) {
            pendingMatchResults.clear();
        }
        // Resets key 264824 to 0, matching the 1 saved in onCreate.
        StatReporter.saveInt(pluginContext, 264824, 0);
        return super.onUnload();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Runs after the base reset and clears the auto-delete setting, which removes that block
        // on notices in canSendMatchNotice.
        ScenePrefs.getInstance().clearAutoDelete();
    }
}
