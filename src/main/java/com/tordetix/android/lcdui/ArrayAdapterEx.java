package com.tordetix.android.lcdui;

import android.content.Context;
import android.widget.ArrayAdapter;

/** ArrayAdapter whose subclasses supply their own row views. */
public class ArrayAdapterEx<T> extends ArrayAdapter<T> {

    public ArrayAdapterEx(Context context, int resource) {
        super(context, resource);
    }
}
