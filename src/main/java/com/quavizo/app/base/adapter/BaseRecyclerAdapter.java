/*
 * Base for list adapters that holds its own copy of the rows and a map of tags. It inflates each
 * row from the subclass's layout id and wraps it in the subclass's holder. Before each bind it
 * hands the holder every tag, then the row's item. Tags are set through setTag and shared by all
 * rows.
 */
package com.quavizo.app.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.GameListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected GameListFragment fragment;
    /**
     * setItems copies into this list, so later changes to the caller's list don't show until
     * setItems is called again.
     */
    private final List<T> items = new ArrayList<>();
    private final HashMap<Integer, Object> tags = new HashMap<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract VH createViewHolder(View view);

    public abstract void bindData(VH holder, T data);

    public abstract int getLayoutId();

    // Gets the tags (such as the fragment under R.id.tag_fragment) before each bindData.
    public abstract void bindTags(VH holder, HashMap<Integer, Object> objectMap);

    /**
     * A repeated key replaces the earlier value for every row bound afterwards.
     */
    public void setTag(int key, Object value) {
        tags.put(key, value);
    }

    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        // Redraws every row, with no per-item change animation.
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params for the row's root, and attachToRoot is false because
        // RecyclerView adds the view itself.
        return createViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindTags(holder, tags);
        bindData(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
