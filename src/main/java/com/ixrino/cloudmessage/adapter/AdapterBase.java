/*
 * Serves as the shared base for the list adapters here. It keeps the context, a LayoutInflater and
 * the list of BaseModel items, and reports the row count from that list, so subclasses read rows
 * through getAllData and replace them with setData.
 */
package com.ixrino.cloudmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.ixrino.cloudmessage.model.BaseModel;

import java.util.List;

public class AdapterBase extends ArrayAdapter<BaseModel> {

    private Context context;
    private List<BaseModel> allData;
    private LayoutInflater inflater;

    public AdapterBase(Context context, int layout, List<BaseModel> data) {
        super(context, layout, data);
        // With a null context, both context and inflater stay null, and getContext and getInflater
        // then return null.
        if (context != null) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }
        if (data != null) {
            this.allData = data;
        }
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Swaps only the list this class reads; callers must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(List<BaseModel> allData) {
        this.allData = allData;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<BaseModel> getAllData() {
        return allData;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return getAllData() != null ? getAllData().size() : 0;
    }

}
