package com.ellatia.anank.kmap.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentUtils {
    /**
     * 将一个 fragment 展示到对应的布局中
     * @param activity
     * @param containerViewId 将 Fragment 添加到对应的布局
     * @param fragment 要添加的 Fragment
     * @param tag 如果你不需要，可以为 null
     */
    public static void addFragment(Activity activity, Integer containerViewId,
                                   Fragment fragment, String tag) {
        // commit() schedules the transaction rather than running it at once. Android throws
        // IllegalStateException if it is called after the activity's state has been saved.
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerViewId, fragment, tag);
        transaction.commit();
    }

    /**
     * 移除存在的 Fragment
     * @param activity
     * @param tag
     */
    public static void removeFragment(Activity activity, String tag) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // The tag must name a fragment already added through this activity's FragmentManager.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * 隐藏 Fragment，与 remove 不同
     * 被隐藏的 fragment 还在 activity 中
     * 只是看不到而已
     * @param activity
     * @param tag
     */
    public static void hideFragment(Activity activity, String tag) {
        // hide keeps the fragment, its state and its place in the manager; only its view stops
        // showing. showFragment reverses it.
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * 显示隐藏了的 Fragment
     * @param activity
     * @param tag
     */
    public static void showFragment(Activity activity, String tag) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragment);
        transaction.commit();
    }
}
