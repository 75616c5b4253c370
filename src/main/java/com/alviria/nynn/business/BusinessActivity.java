package com.alviria.nynn.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.alviria.nynn.R;
import com.alviria.nynn.business.fragment.BaseFragment;
import com.alviria.nynn.business.fragment.BusinessFragment;
import com.alviria.nynn.business.fragment.ExpertInfoFragment;
import com.alviria.nynn.business.fragment.ForumFragment;
import com.alviria.nynn.business.fragment.NewsListFragment;
import com.alviria.nynn.business.fragment.SettingsFragment;
import com.alviria.nynn.business.fragment.SubscriptionFragment;
import com.alviria.nynn.business.model.HeaderNewsHolder;
import com.alviria.nynn.business.util.Constants;
import com.alviria.nynn.forum.PostTopicActivity;
import com.alviria.nynn.weather.DetailActivity;

/**
 * The app's main screen, which a login opens. The pages share one container: the bottom bar's
 * tabs (home, forum, settings; indexes and tags in business/util/Constants) and, above them, the
 * pages pushed from the home grid (push), each with its title and a back arrow. Back goes first to
 * the page that named itself (BaseFragment.onBackPressed), then pops a pushed page, then returns
 * to the home tab; on the home page a first Back shows a hint and a second within
 * Constants.EXIT_APP_MILL leaves. The home banner is told by the "auto_scroll_action" broadcast to
 * stop while another page covers it and to scroll again when it shows.
 */
public class BusinessActivity extends BaseActivity implements
		BusinessFragment.OnBusinessItemSeleted,
		SubscriptionFragment.OnSubScriptionChanged,
		BaseFragment.BackHandledInterface {
	private static final String STATE_TAB = "current_tab";
	/** Tag of a pushed page: this prefix and its depth (1 for the first pushed over a tab). */
	private static final String PUSHED_TAG = "pushed_page_";

	/** Set to -1 by the settings page on logout: the contacts list must refresh on the next login. */
	public static int refushContactsList = 0;

	private FragmentManager mFragmentManager;
	private BaseFragment mSelectedFragment;
	private int mCurrentTab = -1;
	private long mLastBackPress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		mFragmentManager = getSupportFragmentManager();
		mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				onPagesChanged();
			}
		});
		setUpTab(R.id.tab_business, Constants.FRAGMENT_BUSINESS_INDEX);
		setUpTab(R.id.tab_forum, Constants.FRAGMENT_FORUM_INDEX);
		setUpTab(R.id.tab_settings, Constants.FRAGMENT_SETTINGS_INDEX);
		int tab = savedInstanceState == null ? Constants.FRAGMENT_BUSINESS_INDEX
				: savedInstanceState.getInt(STATE_TAB, Constants.FRAGMENT_BUSINESS_INDEX);
		showTab(tab);
	}

	private void setUpTab(int viewId, final int tab) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(tab);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_TAB, mCurrentTab);
	}

	// ------------------------------------------------------------------ tabs

	private String tagOf(int tab) {
		switch (tab) {
			case Constants.FRAGMENT_FORUM_INDEX:
				return Constants.FRAGMENT_FORUM;
			case Constants.FRAGMENT_SETTINGS_INDEX:
				return Constants.FRAGMENT_SETTINGS;
			default:
				return Constants.FRAGMENT_BUSINESS;
		}
	}

	private BaseFragment newTabPage(int tab) {
		switch (tab) {
			case Constants.FRAGMENT_FORUM_INDEX:
				return new ForumFragment();
			case Constants.FRAGMENT_SETTINGS_INDEX:
				return new SettingsFragment();
			default:
				return new BusinessFragment();
		}
	}

	private int titleOf(int tab) {
		switch (tab) {
			case Constants.FRAGMENT_FORUM_INDEX:
				return R.string.tab_forum;
			case Constants.FRAGMENT_SETTINGS_INDEX:
				return R.string.tab_settings;
			default:
				return R.string.app_name;
		}
	}

	/** Shows the tab's page (made on first use), closing the pages pushed over the current one. */
	public void showTab(int tab) {
		if (mFragmentManager.getBackStackEntryCount() > 0) {
			mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		if (tab == mCurrentTab) {
			return;
		}
		Fragment page = mFragmentManager.findFragmentByTag(tagOf(tab));
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (page == null) {
			page = newTabPage(tab);
			ft.add(R.id.business_fragment_container, page, tagOf(tab));
		} else {
			ft.show(page);
		}
		for (int other : new int[] { Constants.FRAGMENT_BUSINESS_INDEX, Constants.FRAGMENT_FORUM_INDEX,
				Constants.FRAGMENT_SETTINGS_INDEX }) {
			Fragment f = other == tab ? null : mFragmentManager.findFragmentByTag(tagOf(other));
			if (f != null) ft.hide(f);
		}
		ft.commit();
		mFragmentManager.executePendingTransactions();
		mCurrentTab = tab;
		findViewById(R.id.tab_business).setSelected(tab == Constants.FRAGMENT_BUSINESS_INDEX);
		findViewById(R.id.tab_forum).setSelected(tab == Constants.FRAGMENT_FORUM_INDEX);
		findViewById(R.id.tab_settings).setSelected(tab == Constants.FRAGMENT_SETTINGS_INDEX);
		onPagesChanged();
	}

	// ------------------------------------------------------------------ pushed pages

	/**
	 * Shows the page over the current one with its title and a back arrow; Back returns to the
	 * page before.
	 */
	public void push(BaseFragment page, String title) {
		Fragment current = visiblePage();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
				R.anim.slide_left_enter, R.anim.slide_right_exit);
		if (current != null) ft.hide(current);
		ft.add(R.id.business_fragment_container, page,
				PUSHED_TAG + (mFragmentManager.getBackStackEntryCount() + 1));
		ft.setBreadCrumbTitle(title);
		ft.addToBackStack(title);
		ft.commit();
		mFragmentManager.executePendingTransactions();
	}

	/** The page on top: the latest pushed one, or the current tab's. */
	private Fragment visiblePage() {
		int count = mFragmentManager.getBackStackEntryCount();
		return mFragmentManager.findFragmentByTag(count == 0 ? tagOf(mCurrentTab) : PUSHED_TAG + count);
	}

	/** True when the home page is the page on top. */
	public boolean isHomeShown() {
		return mFragmentManager.getBackStackEntryCount() == 0
				&& mCurrentTab == Constants.FRAGMENT_BUSINESS_INDEX;
	}

	/** Title, back arrow, selected page and banner follow the page on top. */
	private void onPagesChanged() {
		int count = mFragmentManager.getBackStackEntryCount();
		if (count == 0) {
			setActionBarTitle(titleOf(mCurrentTab));
			setBackUpOption(View.GONE, R.drawable.actionbar_back, null);
			Fragment tabPage = mFragmentManager.findFragmentByTag(tagOf(mCurrentTab));
			// a page shown again gets no onResume: it is the selected one from now on
			mSelectedFragment = tabPage instanceof BaseFragment ? (BaseFragment) tabPage : null;
		} else {
			CharSequence title = mFragmentManager.getBackStackEntryAt(count - 1).getBreadCrumbTitle();
			setActionBarTitleStr(title == null ? "" : title.toString());
			setBackUpOption(View.VISIBLE, R.drawable.actionbar_back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			Fragment top = visiblePage();
			if (top instanceof BaseFragment) mSelectedFragment = (BaseFragment) top;
		}
		sendAutoScroll(isHomeShown());
		showPostTopicButton(count == 0 && mCurrentTab == Constants.FRAGMENT_FORUM_INDEX);
	}

	/** While the forum page is on top, the action bar's button 1 opens the post-a-topic screen. */
	private void showPostTopicButton(boolean show) {
		if (!show) {
			setActionbar_button1Option(View.GONE, 0, null);
			return;
		}
		setActionbar_button1Option(View.VISIBLE, R.drawable.ic_post_topic, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BusinessActivity.this, PostTopicActivity.class));
				overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
			}
		});
	}

	/** Starts (true) or stops the home banner's scrolling. */
	private void sendAutoScroll(boolean auto) {
		Intent intent = new Intent(HeaderNewsHolder.AUTO_SCROLL_ACTION);
		intent.putExtra(HeaderNewsHolder.AUTO_SCROLL, auto);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// back from a news or the weather screen: the banner was stopped when the news was opened
		if (isHomeShown()) sendAutoScroll(true);
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		mSelectedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		if (mSelectedFragment != null && mSelectedFragment.isVisible() && mSelectedFragment.onBackPressed()) {
			return;
		}
		if (mFragmentManager.getBackStackEntryCount() > 0) {
			mFragmentManager.popBackStackImmediate();
			return;
		}
		if (mCurrentTab != Constants.FRAGMENT_BUSINESS_INDEX) {
			showTab(Constants.FRAGMENT_BUSINESS_INDEX);
			return;
		}
		long now = System.currentTimeMillis();
		if (now - mLastBackPress > Constants.EXIT_APP_MILL) {
			mLastBackPress = now;
			Toast.makeText(this, R.string.exit_app_hint, Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	// ------------------------------------------------------------------ the home grid's pages

	@Override
	public void showNewsListFragment(int sub_id, boolean isSpecilizePage, String title) {
		push(NewsListFragment.newInstance(sub_id, isSpecilizePage), title);
	}

	@Override
	public void showSubscriptionFragment() {
		push(new SubscriptionFragment(), getString(R.string.subscrip_defaul_six));
	}

	@Override
	public void showExpertsFragment() {
		push(new ExpertInfoFragment(), getString(R.string.subscrip_defaul_five));
	}

	@Override
	public void showForumFragment() {
		showTab(Constants.FRAGMENT_FORUM_INDEX);
	}

	@Override
	public void showWeatherActivity() {
		startActivity(new Intent(this, DetailActivity.class));
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}

	@Override
	public void udpateSubscription() {
		Fragment home = mFragmentManager.findFragmentByTag(Constants.FRAGMENT_BUSINESS);
		if (home instanceof BaseFragment) ((BaseFragment) home).updateScription();
	}
}
