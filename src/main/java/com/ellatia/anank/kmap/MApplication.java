/*
 * Runs once per process before any screen. It opens the greenDAO session that data code reaches
 * through getInstance().getDaoSession(). If the DJI SDK already reports a product at that moment,
 * it also turns each connectivity change of that product into one broadcast inside this app.
 */
package com.ellatia.anank.kmap;

import android.app.Application;
import android.content.Intent;

import com.ellatia.anank.kmap.entity.gen.DaoMaster;
import com.ellatia.anank.kmap.entity.gen.DaoSession;

import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * 应用入口：建立任务数据库（greenDAO，SQLite 文件 kmap.db），并在飞行器连接状态变化时
 * 发出 FLAG_CONNECTION_CHANGE 广播（各界面收到后重新获取飞控）。
 */
public class MApplication extends Application {
    public static final String FLAG_CONNECTION_CHANGE = "flag_connection_change";
    private static MApplication instance;
    private DaoSession daoSession;

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so ToastUtils and other getInstance callers see this object; before
        // onCreate runs, getInstance returns null.
        instance = this;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "kmap.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();

        // Only a product known at startup gets the listener here; when getProduct returns null, no
        // listener is set by this method.
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product != null) {
            product.setBaseProductListener(new BaseProduct.BaseProductListener() {
                @Override
                public void onConnectivityChange(boolean isConnected) {
                    notifyStatusChange();
                }
            });
        }
    }

    private void notifyStatusChange() {
        // setPackage keeps the intent inside this app; receivers get only the action, not the
        // isConnected value.
        sendBroadcast(new Intent(FLAG_CONNECTION_CHANGE).setPackage(getPackageName()));
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
