/*
 * Base for list adapters: it keeps a context and a raw list, takes count and items straight from
 * that list, and uses the position as the item id. Subclasses supply getView.
 */
package brisaro.primary.school.com.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 列表适配器基类：保存上下文和数据列表，提供LayoutInflater和Resources
 */
public abstract class AdapterBase extends BaseAdapter {
    protected Context ctx;
    protected List mList;

    public AdapterBase(SoftReference<Context> softReferenceContext, List list) {
        // The soft reference is read once here, so the adapter keeps a strong reference to the
        // context from then on.
        this(softReferenceContext.get(), list);
    }

    public AdapterBase(Context ctx, List list) {
        this.ctx = ctx;
        this.mList = list;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(ctx);
    }

    public Resources getResoures() {
        return ctx.getResources();
    }

    @Override
    public int getCount() {
        // mList must be non-null; getCount, getItem and getItemId all read it directly.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
