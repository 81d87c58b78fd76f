package com.ellatia.anank.kmap.tapfly;

/**
 * 广播状态监听
 */

public interface BroadListener {
    /**
     * 成功广播发出即回调
     */
    void onSuccess();

    /**
     * 出现异常无法广播提示
     * @param msg 说明
     */
    void onFail(String msg);
}
