// Stand-in for the OHC free-charge SDK's com.ohc.freecharge.OhcInitActivity: the offer screen shows
// the "etc2" value it is started with (no charge service here).
package com.ohc.freecharge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OhcInitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("무료 충전소 " + getIntent().getStringExtra("etc2"));
		setContentView(text);
	}
}
