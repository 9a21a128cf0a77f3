/*
 * Base for list row holders: it keeps a Context, caches child views through initComponents, and
 * wires clicks through addListener. Subclasses draw a model in updateView.
 */
package com.ixrino.cloudmessage.viewholder;

import android.content.Context;
import android.view.View;

import com.ixrino.cloudmessage.model.BaseModel;

public abstract class ViewHolder implements View.OnClickListener{
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void updateView(BaseModel object);

    /**
     * Calls the overridable hooks before any subclass field initializer or constructor body runs.
     * Subclass fields assigned in initComponents must therefore have no initializer, or it would
     * overwrite them.
     */
    public ViewHolder(Context context,View view) {
        this.context=context;
        initComponents(view);
        addListener();
    }

    /**
     * Falls back to the view's own context only when none was given.
     */
    protected void initComponents(View view) {
        if(view!=null && this.context==null)
            this.context=view.getContext();
    }

    protected void addListener() {
    }
}
