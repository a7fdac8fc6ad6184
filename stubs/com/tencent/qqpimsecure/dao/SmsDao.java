// Stand-in for the host app's SMS DAO: stores a message in the host's SMS store (service 9's StorageService).
package com.tencent.qqpimsecure.dao;

import meri.pluginsdk.PluginManager;
import meri.service.aresengine.model.SmsEntity;

import tcs.PluginService;

public class SmsDao {

    public void insert(SmsEntity sms) {
        ((PluginService) PluginManager.service(9)).getStorageService().insert(sms);
    }
}
