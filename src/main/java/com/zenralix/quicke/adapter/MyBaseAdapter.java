package com.zenralix.quicke.adapter;

import android.widget.BaseAdapter;

/**
 * 列表适配器的基类
 */
public abstract class MyBaseAdapter extends BaseAdapter {
}
