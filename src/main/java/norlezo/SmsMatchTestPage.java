/*
 * A test page that runs SMS template matching on built-in samples or on a message read from a
 * file. A list row maps by position to a sample SmsEntity. A click queues a MatchTask, which
 * fetches templates for the normalized sender through NorleZoDownloader and then matches. One
 * button reads a sender and body from /sdcard/sms.txt into the shared smsEntity, runs the same
 * flow, and delivers the result as mHandler message 1. Other buttons insert a random sample SMS or
 * import sender/body pairs from /sdcard/sms_test.txt into the SMS store.
 */
package norlezo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.qqpimsecure.dao.DaoCreator;
import com.tencent.qqpimsecure.dao.SmsDao;
import com.tencent.qqpimsecure.plugin.norlezo.R;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.ScanConfig;
import com.tencent.qqpimsecure.plugin.norlezo.fg.PiNorleZo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import meri.pluginsdk.PluginIntent;
import meri.service.aresengine.model.SmsEntity;

import tcs.MainHandler;
import tcs.NumberUtil;
import tcs.TaskService;

import uilib.components.ToastUtil;
import uilib.frame.BasePage;
import uilib.templates.TitleTemplate;

public class SmsMatchTestPage extends BasePage {
    private ListView listView;
    private int pendingIndex = 0;
    private String pendingText = "";
    private ArrayList<String> titles;
    private ArrayList<SmsEntity> entities;

    /**
     * Runs on the main looper. Message 1 carries a MatchResult under "match_result", which is
     * replaced under the same key by a one-element list before the bundle goes to showPage, so the
     * page receives a list. A null result opens nothing, and any other message is ignored.
     */
    protected Handler mHandler = new MainHandler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    MatchResult result = data.getParcelable("match_result");
                    if (result != null) {
                        ArrayList<MatchResult> list = new ArrayList<MatchResult>();
                        list.add(result);
                        data.putParcelableArrayList("match_result", list);
                        PiNorleZo.getInstance().showPage(22609921, data);
                    }
                    return;
                default:
                    return;
            }
        }
    };

    public SmsMatchTestPage(Context context) {
        super(context, R.layout.a0);
    }

    public uilib.frame.BaseTemplate createContent() {
        return new TitleTemplate(this.mContext, NorleZoPlugin.getInstance().getString(R.string.b));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeakReference<BasePage> activityRef = new WeakReference(this);
        PiNorleZo.getInstance().addActivity(activityRef);
        // Must run before the adapter below, which takes the titles list.
        initSampleData();
        NorleZoPlugin.getInstance();
        this.listView = (ListView) NorleZoPlugin.findView(this, R.id.cm);
        this.listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, this.titles));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The list has no header, so the click position indexes entities directly. Each click
            // queues its own task.
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((TaskService) NorleZoEnv.getPluginContext().getService(4)).addTask(new MatchTask(SmsMatchTestPage.this.entities.get(position)), "sms_match_test_devuser");
            }
        });
        NorleZoPlugin.getInstance();
        NorleZoPlugin.findView(this, R.id.ci).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((TaskService) NorleZoEnv.getPluginContext().getService(4)).addTask(new Runnable() {
                    public void run() {
                        BufferedReader reader = null;
                        try {
                            File f = new File("/sdcard/sms.txt");
                            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
                            // The first line is the sender and the second is the body. A leading
                            // U+FEFF byte-order mark, which UTF-8 files may begin with, is
                            // stripped from the sender.
                            SmsMatchTestPage.this.smsEntity.address = reader.readLine();
                            if (SmsMatchTestPage.this.smsEntity.address != null) {
                                SmsMatchTestPage.this.smsEntity.address = SmsMatchTestPage.this.smsEntity.address.replace("\ufeff", "");
                            }
                            SmsMatchTestPage.this.smsEntity.body = reader.readLine();
                        } catch (Exception e) {
                            // A missing or unreadable file still runs the match with what was read
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Builds one ScanConfig keyed by the normalized sender, with the highest
                        // template version SmsTemplateDao holds for it, so the download is
                        // requested for that sender alone.
                        String address = NumberUtil.normalize(SmsMatchTestPage.this.smsEntity.address);
                        int version = new SmsTemplateDao().getMaxVersion(address);
                        Map<String, ScanConfig> scanConfigs = new HashMap();
                        ScanConfig scanConfig = new ScanConfig();
                        scanConfig.label = address;
                        scanConfig.max = 0;
                        scanConfig.version = version;
                        scanConfigs.put(address, scanConfig);
                        // The callback's count is ignored. Matching happens whenever the
                        // downloader reports back, and the result is routed through mHandler so
                        // that showPage runs on the main looper whichever thread calls onResult.
                        NorleZoDownloader.Callback callback = new NorleZoDownloader.Callback() {
                            public void onResult(int count) {
                                MatchResult matchResult = SmsTemplateMatcher.matchSms(SmsMatchTestPage.this.smsEntity);
                                Message msg = SmsMatchTestPage.this.mHandler.obtainMessage(1);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("match_result", matchResult);
                                msg.setData(bundle);
                                SmsMatchTestPage.this.mHandler.sendMessage(msg);
                            }
                        };
                        new NorleZoDownloader().start(scanConfigs, callback);
                    }
                }, "scene_sms_test");
            }
        });
        NorleZoPlugin.findView(this, R.id.cj).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the same page the match result is sent to, but with no result attached.
                PiNorleZo.getInstance().startPage(new PluginIntent(22609921), false);
            }
        });
        NorleZoPlugin.findView(this, R.id.ck).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SmsEntity entity = SmsSamples.insertRandomSample();
                // The toast appears only when a sample was returned.
                if (entity != null) {
                    ToastUtil.show(SmsMatchTestPage.this.mContext, entity.body);
                }
            }
        });
        NorleZoPlugin.findView(this, R.id.cl).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The file read and the inserts run on the UI thread, and the toast follows once
                // they finish.
                SmsMatchTestPage.this.loadSmsFromFile();
                ToastUtil.show(SmsMatchTestPage.this.mContext, "/sdcard/sms_test.txt读取的数据");
            }
        });
    }

    /**
     * Titles and entities are filled in the same order, so index i of one matches index i of the
     * other. Adding to only one of them would make row clicks match the wrong sample.
     */
    private void initSampleData() {
        this.titles = new ArrayList();
        this.entities = new ArrayList();
        this.titles.add("机票预订成功");
        this.entities.add(SmsSamples.flightSample());
        this.titles.add("快递箱子");
        this.entities.add(SmsSamples.expressLockerSample());
        this.titles.add("火车票预订成功");
        this.entities.add(SmsSamples.trainSample());
        this.titles.add("电影票预订成功");
        this.entities.add(SmsSamples.movieSample());
        this.titles.add("酒店预订成功");
        this.entities.add(SmsSamples.hotelSample());
        this.titles.add("发货提醒");
        this.entities.add(SmsSamples.logisticsSample());
        this.titles.add("验证码");
        this.entities.add(SmsSamples.bankSample());
    }

    // Lines alternate between sender and body; each pair is stored as one received SMS
    private void loadSmsFromFile() {
        // i switches between expecting a sender (0) and a body (1). For lines A, B, C, the pair A
        // and B is stored as one SMS, while C starts a new entity that is never inserted because
        // no body follows. Each stored SMS gets the current time and type 1.
        SmsEntity sms = null;
        BufferedReader reader = null;
        SmsDao smsDao = DaoCreator.getSmsDao();
        try {
            File f = new File("/sdcard/sms_test.txt");
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            String content = reader.readLine();
            int i = 0;
            while (content != null) {
                if (i == 0) {
                    sms = new SmsEntity();
                    sms.date = System.currentTimeMillis();
                    sms.type = 1;
                    sms.address = content.replace("\ufeff", "");
                    i = 1;
                } else if (sms != null) {
                    sms.body = content;
                    smsDao.insert(sms);
                    i = 0;
                }
                content = reader.readLine();
            }
        } catch (Exception e) {
            // A missing or unreadable file imports nothing more
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared by every run of the file test, so each run overwrites the fields left by the previous
     * one.
     */
    SmsEntity smsEntity = new SmsEntity();

    /**
     * Same download-then-match flow for one sample, but the callback hands the result straight to
     * PiNorleZo.showMatchResult instead of going through mHandler, and its code argument is
     * ignored.
     */
    public class MatchTask implements Runnable {
        private SmsEntity entity;

        public MatchTask(SmsEntity entity) {
            this.entity = entity;
        }

        public void run() {
            String address = NumberUtil.normalize(this.entity.address);
            int version = new SmsTemplateDao().getMaxVersion(address);
            Map<String, ScanConfig> scanMap = new HashMap();
            ScanConfig config = new ScanConfig();
            config.label = address;
            config.max = 0;
            config.version = version;
            scanMap.put(address, config);
            new NorleZoDownloader().start(scanMap, new NorleZoDownloader.Callback() {
                public void onResult(int code) {
                    PiNorleZo.getInstance().showMatchResult(SmsTemplateMatcher.matchSms(MatchTask.this.entity));
                }
            });
        }
    }
}
