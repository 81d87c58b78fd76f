/*
 * Lets the user pick one saved task name. The listener passed to setOnOKButtonListener receives
 * the positive button's which value, not the list index, so it must read getSelectItem to know the
 * choice.
 */
package com.ellatia.anank.kmap.common.singledialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表对话框（加载任务）：默认选中第一项；点击“确定”时把选中项交给 OK 监听器，
 * 列表为空时没有可加载的项，监听器不会被调用。
 */
public class SingleChoiceDialog {
    private final Context mContext;
    private List<String> mList;
    /**
     * Survives cancel and later show calls: tapping an item and then pressing Cancel still changes
     * it.
     */
    private int selectItem;
    private DialogInterface.OnClickListener onOKButtonListener;

    public SingleChoiceDialog(Context context, List<String> list) {
        mContext = context;
        setMList(list);
    }

    public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
        onOKButtonListener = listener;
    }

    /**
     * 已选中项的下标，列表为空时为 -1。
     */
    public int getSelectItem() {
        return selectItem;
    }

    /**
     * 换上新的列表，选中项回到第一项。
     */
    public void setMList(List<String> list) {
        // A null list becomes an empty one, so show and the OK check never meet null.
        mList = list == null ? new ArrayList<String>() : list;
        selectItem = mList.isEmpty() ? -1 : 0;
    }

    public void show() {
        // The items are copied into an array when the dialog is built; later changes to the list
        // do not reach an open dialog.
        String[] items = mList.toArray(new String[0]);
        new AlertDialog.Builder(mContext)
                .setTitle("加载任务")
                .setSingleChoiceItems(items, selectItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectItem = which;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The range check covers an empty list (-1) and a list that was shortened
                        // through setMList after show.
                        if (selectItem >= 0 && selectItem < mList.size() && onOKButtonListener != null) {
                            onOKButtonListener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
