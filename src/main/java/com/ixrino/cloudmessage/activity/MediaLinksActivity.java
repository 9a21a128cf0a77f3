/*
 * Lists media links fetched by a background task and hands the tapped one back to the calling
 * screen as an attachment result. setAdapterIfAny creates an empty list and binds an
 * AdapterMediaLinks over it. initiateTask gives the fetch task that same list, so fetched links
 * land in the list the adapter shows. A row click packs the link's fields into attachment extras
 * and finishes with RESULT_OK.
 */
package com.ixrino.cloudmessage.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.adapter.AdapterMediaLinks;
import com.ixrino.cloudmessage.async.AsyncTaskFetchMediaLinks;
import com.ixrino.cloudmessage.model.MediaLink;
import com.renleTro.fileExplorer.models.Attachment;

import java.util.ArrayList;

public class MediaLinksActivity extends ProductList {
    @Override
    public void setAdapterIfAny() {
        setProductList(new ArrayList<>());
        initAdapter();
    }

    @Override
    protected void initiateTask() {
        setAsyncTask(new AsyncTaskFetchMediaLinks(this, getProductList(), this));
    }

    @Override
    protected void initAdapter() {
        setProductAdapter(new AdapterMediaLinks(this, R.layout.ui_product_list_row, getProductList()));
        getProductListView().setAdapter(getProductAdapter());
        // Hidden while the list is null or empty, and visible once it holds items.
        getSearchPanel().setVisibility((getProductList() != null && !getProductList().isEmpty()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaLink mediaLink = (MediaLink) ((AdapterMediaLinks) getProductAdapter()).getAllData().get(position);
        Intent intent = new Intent(this, MessageDetail.class);
        intent.putExtra("attachment_path", mediaLink.getThumbKey());
        // The media type travels as the enum's ordinal, so the receiver must map it back by
        // position.
        intent.putExtra("attachment_type", Attachment.MediaTypesEnum.MEDIA_LINK.ordinal());
        intent.putExtra("attachment_name", mediaLink.getSKU());
        intent.putExtra("attachment_display_name", mediaLink.getName());
        intent.putExtra("attachment_size", "0");
        intent.putExtra("attachment_unique_name", mediaLink.getMediaType());
        setResult(RESULT_OK, intent);
        finish();
    }
}
