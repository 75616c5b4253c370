package com.alviria.nynn.business.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the pages BusinessActivity shows. mContext is the host activity from onAttach on;
 * mBackHandledInterface is the host, to which a page names itself (setSelectedFragment) when it
 * shows, so that Back goes to it first (onBackPressed: true when the page used the Back).
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	protected BackHandledInterface mBackHandledInterface;

	/** The host of the pages: it hands Back to the page that named itself last. */
	public interface BackHandledInterface {
		public void setSelectedFragment(BaseFragment selectedFragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		if (activity instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) activity;
		} else {
			throw new ClassCastException(activity + " must implement BaseFragment.BackHandledInterface");
		}
	}

	/** True when the page used the Back itself; the host then does nothing more. */
	public boolean onBackPressed() {
		return false;
	}

	/** Reloads what the page shows of the user's subscriptions. */
	public void updateScription() {
	}
}
