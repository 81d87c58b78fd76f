package com.ellatia.anank.kmap;

/**
 * MVP 的 View 层基类：presenter 在构造时通过 setPresenter 交给它的 view。
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
