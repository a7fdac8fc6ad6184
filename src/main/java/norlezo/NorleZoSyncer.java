package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.ScanConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcs.PhoneNumbers;

/**
 * Daily template sync: downloads, in one request, the templates of every sender of the SMS store that is not a
 * mobile number; forced, it asks for everything again (version 0).
 */
public class NorleZoSyncer {
    private static final String TAG = "NorleZoSyncer";

    public void syncSamples(boolean force) {
        List<String> addresses = CanonicalAddressDao.getInstance().getAddresses();
        SmsTemplateDao dao = new SmsTemplateDao();
        Map<String, ScanConfig> configs = new HashMap<String, ScanConfig>();
        for (String address : addresses) {
            String label = PhoneNumbers.normalize(address);
            if (TextUtils.isEmpty(label) || PhoneUtil.isMobile(label) || configs.containsKey(label)) {
                continue;
            }
            ScanConfig config = new ScanConfig();
            config.label = label;
            config.max = 0;
            config.version = force ? 0 : dao.getMaxVersion(label);
            configs.put(label, config);
        }
        if (configs.isEmpty()) {
            return;
        }
        new NorleZoDownloader().start(configs, new NorleZoDownloader.Callback() {
            public void onResult(int code) {
                NorleZoLog.log(TAG, "sync of " + configs.size() + " numbers: " + code);
            }
        });
    }
}
