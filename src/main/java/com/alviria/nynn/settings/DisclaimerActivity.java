/*
 * Shows the disclaimer by loading a bundled HTML page into a WebView under the disclaimer action
 * bar title.
 */
package com.alviria.nynn.settings;

import android.os.Bundle;
import android.webkit.WebView;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;

public class DisclaimerActivity extends BaseActivity {
	private WebView mDisclaimerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_disclaimer);
		super.onCreate(savedInstanceState);
		setActionbarTitle(R.string.disclaimer);
		
		mDisclaimerView = (WebView) findViewById(R.id.disclaimer_view);
		mDisclaimerView.loadUrl("file:///android_asset/disclaimer.html");
	}
}
