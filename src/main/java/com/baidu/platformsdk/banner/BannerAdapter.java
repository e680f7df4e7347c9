/*
 * Holds a list of items and lets a subclass fill an ImageView and a TextView from one item. The
 * banner calls the index-based package methods, and the subclass supplies the binding for each
 * item.
 */
package com.baidu.platformsdk.banner;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class BannerAdapter<T> {
    private List<T> items;

    protected BannerAdapter(List<T> items){
        this.items = items;
    }

    /*package*/ List<T> getItems(){
        return this.items;
    }

    /*package*/void bindImageAt(ImageView imageView, int index){
        bindImage(imageView, items.get(index));
    }

    public abstract void bindImage(ImageView imageView, T item);

    /*package*/ void bindTextAt(TextView textView, int index){
        if(items == null || items.size() <= 0)return;
        bindText(textView, items.get(index));
    }

    protected abstract void bindText(TextView textView, T item);

}
