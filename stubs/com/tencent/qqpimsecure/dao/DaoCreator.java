// Stand-in for the host app's DAO factory: gives the DAO of the host's SMS store.
package com.tencent.qqpimsecure.dao;

public class DaoCreator {

    public static SmsDao getSmsDao() {
        return new SmsDao();
    }
}
