/*
 * Binds one local package entry to a list row. Child views are looked up after XML inflation, and
 * updateView fills in the texts, then switches the action button and the status text by the item's
 * status. The same status switch runs once at bind time and again on each button click, and each
 * click then hands the item to its item view. setBtnText and setBtnOnClickListener let callers
 * override the button afterwards.
 */
package com.belvatro.security.plugin.ctdpad.fg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvatro.security.plugin.ctdpad.R;
import com.belvatro.security.plugin.ctdpad.feature.model.LocalApkItem;

import tcs.aow;

import uilib.components.QButton;
import uilib.components.QTextView;

public class LocalAppListItemLayout 	extends RelativeLayout 
								implements uilib.components.item.e<aow>, uilib.components.item.f<aow> {
	private Context mContext;
	private ImageView iconView;
	private QTextView titleView;
	private QTextView summaryView;
	private QTextView detailView;
	private QButton actionButton;
	private QTextView statusView;
	
	public LocalAppListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * This runs after XML inflation; updateView and the setters need these lookups done first, or
	 * they hit null fields.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		iconView = (ImageView) this.findViewById( R.id.f );
		titleView = (QTextView)this.findViewById(R.id.g);
		summaryView = (QTextView)this.findViewById(R.id.el);
		detailView = (QTextView)this.findViewById(R.id.em);
		actionButton =  (QButton)this.findViewById(R.id.k);
		statusView = (QTextView)this.findViewById( R.id.j);
	}
	
	public ImageView getIconView() {
		return iconView;
	}

	public void updateView( final aow aItem) {
		// An item of any other type throws ClassCastException here.
		final LocalApkItem appItem = (LocalApkItem) aItem;
		
		titleView.setText(appItem.getAppName());
        summaryView.setText(appItem.getSizeText());
        detailView.setText(appItem.getVersionName());
        
        // The status is read again at click time, so a status that changed since binding shows up
        // when the button is pressed.
        actionButton.setOnClickListener(new OnClickListener(){

        	@Override
        	public void onClick(View v) {
        		if( appItem.getStatus() == 0)
        		{	statusView.setVisibility( View.GONE );
	                actionButton.setText("安装到电视");
	                actionButton.setVisibility(View.VISIBLE);
        		}
                else if( appItem.getStatus() == 1)
                {
                	actionButton.setVisibility(View.GONE);
	                statusView.setVisibility(View.VISIBLE);
                }
                else if( appItem.getStatus() == 2)
                {
	                actionButton.setText("在电视打开");
	                actionButton.setVisibility(View.VISIBLE);
	                statusView.setVisibility( View.GONE );
	                
                }
        		// This runs after the status switch on every click, whatever the status is.
        		appItem.getItemView().setPositionListener(appItem,0);}});
        
        // Statuses 0 and 2 show the button with different labels and hide the status text; status
        // 1 shows only the status text. Any other value leaves both views as a previous bind set
        // them.
        if(appItem.getStatus() == 0)
        {	
        	statusView.setVisibility( View.GONE );
        	actionButton.setText("安装到电视");
        	actionButton.setVisibility(View.VISIBLE);}
        else if(appItem.getStatus() == 1 )
        {	actionButton.setVisibility ( View.GONE );
	        statusView.setVisibility( View.VISIBLE );}
        else if(appItem.getStatus() == 2)
        {	actionButton.setText("在电视打开");
            actionButton.setVisibility(View.VISIBLE);
            statusView.setVisibility( View.GONE );}
	}
	
	public void setBtnText( final String aTextStr)
	{
		actionButton.setText( aTextStr );
	}
	
	/**
	 * This replaces the listener that updateView sets, and a later updateView replaces it again,
	 * so call it after binding.
	 */
	public void setBtnOnClickListener( OnClickListener aOnClickLis )
	{
		actionButton.setOnClickListener( aOnClickLis );	
	}
}
