/*
 * Shows the user-inquiry page full screen: it inflates and scales the inquiry layout, puts an
 * InquiryView built from the launching intent into its content container, and lets the back button
 * finish the activity. onDestroy refreshes that inquiry view.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolio.lpmobilead.util.LayoutScaler;

/**
 * This class is to show user-inquiry page as a full-screen activity.
 */
public class UserInquiryActivity extends Activity 
{
	Context context;
	InquiryView inquiryView; 
	
	/**
	 * Bind back-button
	 */
	private void bindBackButton()
	{
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v) 
            {
            	finish();
            }
		});
	}
	
	/**
	 * On Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		// Set before scaleViewTree runs on the inflated layout below.
		LayoutScaler.setContext ( context );
		
		View sourceView = LayoutInflater.from(context).inflate(R.layout.activity_user_inquiry, null);
		setContentView ( LayoutScaler.scaleViewTree ( sourceView ) );
		
		View contentView = sourceView.findViewById(R.id.rl_user_inquiry_content);
		// The container must be a LinearLayout, since it is cast to one without a check; the view
		// reads its input from the launching intent.
		inquiryView = new InquiryView(context, getIntent());
		((LinearLayout)contentView).addView(inquiryView, new LinearLayout.LayoutParams(-1,-1));
		
		bindBackButton();
	}
	
	/**
	 * On Destroy
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	
		// inquiryView is created in onCreate, so it exists for this refresh.
		inquiryView.refresh();
	}

	/**
	 * On Resume
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	
}
