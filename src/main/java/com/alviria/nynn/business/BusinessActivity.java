package com.alviria.nynn.business;

import android.os.Bundle;

import com.alviria.nynn.R;

/**
 * The app's main screen, which a login opens. First form: the action bar with the app's name;
 * the home page and the other pages come into it with their issues.
 */
public class BusinessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.app_name);
	}
}
