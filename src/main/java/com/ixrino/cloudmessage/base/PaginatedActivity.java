/*
 * Activity base that counts pages starting at 1 and keeps a footer view. The footer is created
 * hidden in initUIComponents, and clicking it calls sendRequestForNext to move to the next page.
 * Subclasses decide when to show the footer and whether to detach it from their list.
 */
package com.ixrino.cloudmessage.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ixrino.cloudmessage.R;

public class PaginatedActivity extends RenleTroActivity
	{
	private View footerView;
	private int pageNumber=1;
	protected void sendRequestForNext()
		{
		// Here only the counter advances, for example from 1 to 2; nothing else is sent.
		pageNumber++;
		}
	private void setupFooterView()
		{
		footerView =  LayoutInflater.from(this).inflate(R.layout.ui_listfooter, null, false);
		showHideFooterView(false);
		footerView.setOnClickListener(new View.OnClickListener()
			{
			
			@Override
			public void onClick (View view)
				{
				sendRequestForNext();
				}
			});
		}
	protected void detachFooter(ListView listView)
		{
		listView.removeFooterView(footerView);
		}
	protected void showHideFooterView(boolean show)
		{
		// Does nothing until initUIComponents has inflated the footer.
		if(footerView!=null)
			{
			footerView.setVisibility(show?View.VISIBLE:View.GONE);
			}
		}
	@Override
	protected void initUIComponents ()
		{
		setupFooterView();
		}
	public int getPageNumber()
		{
		return pageNumber;
		}

	public View getFooterView()
		{
		return footerView;
		}
	public void setPageNumber(int pageNumber)
		{
		this.pageNumber =  pageNumber;
		}

	@Override
	protected void addListeners ()
		{
		}

	@Override
	protected void setAdapterIfAny ()
		{
		}

	@Override
	public void addBackgroundTasks ()
		{
		}
	}
