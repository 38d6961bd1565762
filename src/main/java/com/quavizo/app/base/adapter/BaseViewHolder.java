/*
 * Row holder whose findView looks up a child of the row view as the caller's expected type.
 */
package com.quavizo.app.base.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked: a wrong type fails with ClassCastException at the caller's
     * assignment, and a missing id gives null.
     */
    public <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }
}
