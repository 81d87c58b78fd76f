package com.ellatia.anank.kmap;

import android.app.Application;

import com.ellatia.anank.kmap.entity.gen.DaoMaster;
import com.ellatia.anank.kmap.entity.gen.DaoSession;

/**
 * 应用入口：建立任务数据库（greenDAO，SQLite 文件 kmap.db）。
 */
public class MApplication extends Application {
    private static MApplication instance;
    private DaoSession daoSession;

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "kmap.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
