package com.ellatia.anank.kmap;

/**
 * MVP 的 Presenter 层基类：view 创建后 subscribe，销毁时 unSubscribe。
 */
public interface BasePresenter {

    void subscribe();

    void unSubscribe();
}
