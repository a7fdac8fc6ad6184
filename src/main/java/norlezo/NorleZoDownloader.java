package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.ScanConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tcs.NetworkService;
import tcs.StructCodec;

/**
 * Downloads the SMS templates of sender numbers from the template server and stores them in the template tables.
 * One request (SceneData) holds a SceneSettings per ScanConfig: label = number, kind = offset, priority = count,
 * count = max, version = version (the one the phone holds). The callback is called exactly once, also on failure.
 */
public class NorleZoDownloader {
    private static final String TAG = "NorleZoDownloader";

    /** Code given to the callback when the download failed; otherwise the number of phone templates stored. */
    public static final int RESULT_FAILED = -1;

    /**
     * One lock for all instances: downloads run one at a time, so two responses are never stored
     * interleaved.
     */
    private static final Object lock = new Object();

    public interface Callback {
        void onResult(int code);
    }

    /**
     * Catches Throwable, so any failure, including an Error, reaches the callback as
     * RESULT_FAILED. The callback runs on the caller's thread after the lock is released, and a
     * null callback is allowed.
     */
    public void start(Map<String, ScanConfig> configs, Callback callback) {
        int code;
        try {
            synchronized (lock) {
                code = download(configs);
            }
        } catch (Throwable t) {
            NorleZoLog.log(TAG, "download failed: " + t);
            code = RESULT_FAILED;
        }
        if (callback != null) {
            callback.onResult(code);
        }
    }

    /**
     * Configs that are null or have no label are skipped. A null map, or one with no usable entry,
     * sends nothing and returns 0.
     */
    private int download(Map<String, ScanConfig> configs) throws Exception {
        SceneData request = new SceneData();
        request.items = new ArrayList<SceneSettings>();
        if (configs != null) {
            for (ScanConfig config : configs.values()) {
                if (config == null || TextUtils.isEmpty(config.label)) {
                    continue;
                }
                SceneSettings settings = new SceneSettings();
                settings.label = config.label;
                settings.kind = config.offset;
                settings.priority = config.count;
                settings.count = config.max;
                settings.version = config.version;
                request.items.add(settings);
            }
        }
        // Nothing to ask for, so no request is sent. The caller gets 0, the same code as "nothing
        // new".
        if (request.items.isEmpty()) {
            return 0;
        }
        request.count = request.items.size();

        NetworkService network = (NetworkService) NorleZoEnv.getPluginContext().getService(5);
        byte[] answer = network.send(StructCodec.encode(request));
        SceneListResponse response = (SceneListResponse) StructCodec.decode(answer, new SceneListResponse(), true);
        // Any non-zero server result stores nothing.
        if (response.result != 0) {
            NorleZoLog.log(TAG, "server result " + response.result);
            return RESULT_FAILED;
        }
        return store(response);
    }

    // Styles first, then templates, then the number -> template rows, so a match never sees a row without its template.
    private int store(SceneListResponse response) {
        SmsTemplateDao dao = new SmsTemplateDao();
        if (response.styles != null && response.styles.size() > 0) {
            dao.insertStyles(response.styles);
        }
        if (response.smsTemplates != null && response.smsTemplates.size() > 0) {
            dao.insertSmsTemplates(response.smsTemplates);
        }
        int stored = 0;
        if (response.phoneTemplates != null) {
            List<SceneBundle> bundles = new ArrayList<SceneBundle>();
            for (SceneBundle bundle : response.phoneTemplates) {
                if (bundle == null || TextUtils.isEmpty(bundle.phoneNum)) {
                    continue;
                }
                // Listed ids are deleted even when the bundle brings no new styles. A bundle with
                // only an idList removes templates and adds 0 to the count.
                if (bundle.idList != null && bundle.idList.size() > 0) {
                    dao.deletePhoneTemplateIds(bundle.phoneNum, bundle.idList);
                }
                if (bundle.styleInfoList == null || bundle.styleInfoList.size() == 0) {
                    continue;
                }
                bundles.add(bundle);
                // Counts style entries, not bundles. Bundles with 1 and 3 entries give 4.
                stored += bundle.styleInfoList.size();
            }
            if (bundles.size() > 0) {
                dao.replacePhoneTemplates(bundles);
            }
        }
        NorleZoLog.log(TAG, "stored " + stored + " phone templates");
        return stored;
    }
}
