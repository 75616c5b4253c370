/*
 * Shows one expert's details passed in through the starting intent and lets the user follow or
 * unfollow that expert on the server. Each onResume fills the views and starts a worker thread
 * that reads the follow state into isExpertAttentiond and posts MSG_INIT_ATTENTION_STATE to
 * MainHandler, which labels the button on the main thread. A button click, when online, runs
 * AsyncExpertAttention to send a follow or cancel request chosen by that flag. On success another
 * worker re-reads the state and posts MSG_REFRESH_ATTENTION_STATE to toast and relabel.
 */
package com.alviria.nynn.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alviria.nynn.R;
import com.alviria.nynn.business.fragment.ExpertInfoFragment;
import com.alviria.nynn.business.model.ExpertHolder;
import com.alviria.nynn.business.util.HttpUtils;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

public class ExpertDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ExpertDetailActivity";
	private ImageView expert_image;
	private TextView expert_name;
	private TextView expert_unit;
	private TextView expert_post;
	private TextView expert_phone;
	private TextView expert_email;
	private TextView expert_long_info;
	private Button button_attention;

	/**
	 * The task in flight, if any; setAttentionState cancels it before starting a new one, and
	 * onPostExecute clears it.
	 */
	private AsyncExpertAttention attentionAsync;

	/**
	 * Created in onCreate on the main thread, so its messages are handled there; worker threads
	 * use it to hand results to the UI.
	 */
	private MainHandler mHandler;

	private static final int MSG_INIT_ATTENTION_STATE = 1001;
	private static final int MSG_REFRESH_ATTENTION_STATE = 1002;

	/**
	 * Follow state as last read by getAttentionState. The worker runnables write it, and the task
	 * and MainHandler read it. It is false until the first read finishes, and also after a failed
	 * read.
	 */
	private boolean isExpertAttentiond;

	private static final char SECTION_LINE = '\n';
	private String mUserId;
	private UserStore mUserStore;
	private String expert_id;
	ExpertHolder expertHolder;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the base layout set by BaseActivity.onCreate; the action bar custom view set
		// there stays.
		setContentView(R.layout.activity_expert_detail);
		setActionBarTitle(R.string.expert_activity_title);
		setBackUpOption(View.VISIBLE, R.drawable.actionbar_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// Only the up/back image is used here; buttons 1 and 2 are hidden and button 3 is left
		// unchanged.
		setActionbar_button1Option(View.INVISIBLE, -1, null);
		setActionbar_button2Option(View.INVISIBLE, -1, null);

		expert_image = (ImageView) findViewById(R.id.detail_expert_photo_image);
		expert_name = (TextView) findViewById(R.id.detail_expert_name);
		expert_unit = (TextView) findViewById(R.id.detail_expert_unit);
		expert_post = (TextView) findViewById(R.id.detail_expert_post);
		expert_phone = (TextView) findViewById(R.id.detail_expert_phone);
		expert_email = (TextView) findViewById(R.id.detail_expert_email);
		expert_long_info = (TextView) findViewById(R.id.detail_expert_long_info);

		button_attention = (Button) findViewById(R.id.expert_attention);
		mHandler = new MainHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The intent must carry a bundle under BUNDLE holding the ExpertHolder under
		// EXPERT_HOLDER. It is read on every resume, so returning to the screen re-reads the data
		// and the follow state.
		expertHolder = getIntent().getBundleExtra("BUNDLE").getParcelable(
				"EXPERT_HOLDER");
		Bitmap bitmap = expertHolder.holder_expert_photo;
		String image_url = expertHolder.expert_image_url;
		String name = expertHolder.holder_expert_name;
		Log.d("ALVIRIA", "ExpertDetailActivity,onResume------>name = " + name
				+ ",image_url = " + image_url);

		String unit = expertHolder.hoder_expert_unit;
		String post = expertHolder.holder_expert_post;
		Log.d("ALVIRIA", "ExpertDetailActivity,onResume------>unit = " + unit
				+ ",post = " + post);

		String phone = expertHolder.holder_expert_phone;
		String email = expertHolder.holder_expert_email;
		Log.d("ALVIRIA", "ExpertDetailActivity,onResume------>phone = " + phone
				+ ",email = " + email);

		String highlight = expertHolder.holder_expert_highlights;
		String specialties = expertHolder.holder_expert_specialties;

		// The photo request goes to ExpertInfoFragment's shared image cache, keyed by the base URL
		// plus the holder's relative image path, with expert_image as its target.
		ExpertInfoFragment.IMAGE_CACHE.get(BaseURL.Base_Url + image_url,
				expert_image);

		expert_name.setText(name);
		expert_unit.setText(unit);
		expert_post.setText(post);
		expert_phone.setText(getString(R.string.detail_expert_phont_title,
				phone));
		expert_email.setText(getString(R.string.detail_expert_email_title,
				email));
		setExpert_long_info(highlight, specialties);

		button_attention.setOnClickListener(this);
		// 检查当前专家是否被关注
		expert_id = expertHolder.expert_id;
		mUserStore = new UserStore(this);
		mUserId = mUserStore.getUserInfo().getUserId();
		Log.d("ALVIRIA", "ExpertDetailActivity,onResume------>expert_id = "
				+ expert_id + ",mUserId = " + mUserId);
		// 获取关注状态，用以显示关注状态
		Thread getAttentionStateThread = new Thread(
				new GetAttentionStateHandler());
		// The server query runs off the main thread; the button keeps its layout label until
		// MSG_INIT_ATTENTION_STATE arrives.
		getAttentionStateThread.start();
	}

	/**
	 * Builds two lines, highlights then specialties, each starting with a title from a string
	 * resource, and styles only the two titles.
	 */
	private void setExpert_long_info(String highlight, String specialties) {
		String high_light_str = getString(
				R.string.detail_expert_highlight_title, highlight);
		String high_temp = getString(R.string.detail_expert_highlight_title);
		// The raw template still holds a two-character placeholder such as %s at its end, so
		// subtracting 2 gives the title length; for a template "Highlights: %s" (14 chars), the
		// first 12 are styled.
		int high_title_lenth = high_temp.length() - 2;
		String specialties_str = getString(
				R.string.detail_expert_specialties_title, specialties);
		String specialties_temp = getString(R.string.detail_expert_specialties_title);
		int specialties_title_len = specialties_temp.length() - 2;
		String high_section_line = high_light_str + SECTION_LINE;
		// The second title starts right after the first section and its newline; with a first
		// section "Highlights: abc" (15 chars), it starts at index 16.
		int high_section_len = high_section_line.length();

		SpannableString long_info = new SpannableString(high_light_str
				+ SECTION_LINE + specialties_str);
		long_info.setSpan(new TextAppearanceSpan(this,
				R.style.detail_expert_long_info_title), 0, high_title_lenth,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		long_info.setSpan(new TextAppearanceSpan(this,
				R.style.detail_expert_long_info_title), high_section_len,
				high_section_len + specialties_title_len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		expert_long_info.setText(long_info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expert_attention:
			// Without a network the click only shows a toast and sends nothing.
			if (isNetWorkAvailable()) {
				setAttentionState();
			}
			break;

		default:
			break;
		}
	}

	private boolean isNetWorkAvailable() {
		boolean network_connect = HttpUtils.getNetworkConnected(this);
		if (!network_connect) {
			// One Toast is kept and its text replaced, so repeated taps refresh a single message
			// instead of queuing new ones.
			if (toast == null) {
				toast = Toast.makeText(this,getResources().getString(R.string.network_disconnected), Toast.LENGTH_SHORT);
			} else {
				toast.setText(getResources().getString(R.string.network_disconnected));
			}
			toast.show();
		}
		return network_connect;
	}

	private void setAttentionState() {
		// A task that is still pending or running is cancelled with interruption before the next
		// one starts, so only the latest request is tracked.
		if (attentionAsync != null
				&& attentionAsync.getStatus() != AsyncTask.Status.FINISHED) {
			attentionAsync.cancel();
		}
		attentionAsync = (AsyncExpertAttention) new AsyncExpertAttention(
				this).execute();
	}

	private boolean getAttentionState() {
		boolean isAttentiond = false;
		// Form-encoded request body. Any exception is printed and yields false, which the UI shows
		// as not followed. This does network I/O and is called only from worker threads.
		String data = "expertid=" + expert_id + "&userid=" + mUserId;
		try {
			isAttentiond = BusinessUtil.getAttentionStateAction(
					BaseURL.Base_Url + BaseURL.isExpertAttentioned, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAttentiond;
	}

	/** Asyn post expert attention data request & refresh UI **/
	public class AsyncExpertAttention extends AsyncTask<Void, Void, Boolean> {

		public AsyncExpertAttention(Context context) {
		}

		boolean success;

		protected void onPreExecute() {
			super.onPreExecute();
		};

		protected Boolean doInBackground(Void... arg0) {
			String data = "expertid=" + expert_id + "&userid=" + mUserId;
			// Followed now means this click cancels, otherwise it follows; the flag itself is not
			// flipped here, and success stays false if the request throws.
			if (isExpertAttentiond) {
				try {
					success = BusinessUtil.postExpertAttention(
							BaseURL.Base_Url + BaseURL.ExpertCancleAttention, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					success = BusinessUtil.postExpertAttention(
							BaseURL.Base_Url + BaseURL.ExpertAttention, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return success;
		};

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d("ALVIRIA", "ExpertDetailActivity,onPostExecute------>result = "
					+ result);
			// On success the state is re-read from the server instead of being toggled locally, so
			// the label and toast follow the server's answer.
			if (result) {
				// set attention button status
				Thread updateAttentionStateThread = new Thread(
						new UpdateAttentionStateHandler());
				updateAttentionStateThread.start();
			}
			// The finished task drops its own reference, so the next setAttentionState finds
			// nothing to cancel.
			if (attentionAsync != null) {
				attentionAsync.cancel();
				attentionAsync = null;
			}

		};

		void cancel() {
			super.cancel(true);
		}

	};

	/**
	 * Runs after a successful follow or cancel; it differs from GetAttentionStateHandler only in
	 * posting the refresh message, which also shows a toast.
	 */
	private class UpdateAttentionStateHandler implements Runnable {
		@Override
		public void run() {
			isExpertAttentiond = getAttentionState();
			mHandler.sendEmptyMessage(MSG_REFRESH_ATTENTION_STATE);
		}
	}

	private class GetAttentionStateHandler implements Runnable {

		@Override
		public void run() {
			isExpertAttentiond = getAttentionState();
			mHandler.sendEmptyMessage(MSG_INIT_ATTENTION_STATE);
		}

	}

	/**
	 * Sends the follow or cancel request on its own thread, chosen by isExpertAttentiond, and on
	 * success starts a GetAttentionStateHandler thread to reload the state.
	 */
	private class ExpertAttentionHandler implements Runnable {
		boolean success;

		@Override
		public void run() {
			String data = "userid=" + mUserId + "&" + "expertid=" + expert_id;
			Log.d("ALVIRIA",
					"ExpertDetailActivity,ExpertAttentionHandler------>isExpertAttentiond = "
							+ isExpertAttentiond);
			try {
				if (isExpertAttentiond) {
					String data_cancle = "expertid=" + expert_id + "&userid="
							+ mUserId;
					success = BusinessUtil.postExpertAttention(
							BaseURL.Base_Url + BaseURL.ExpertCancleAttention,
							data_cancle);
					Toast.makeText(ExpertDetailActivity.this,
							R.string.expert_attention_cancle_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					success = BusinessUtil.postExpertAttention(
							BaseURL.Base_Url + BaseURL.ExpertAttention,
							data);
					Toast.makeText(ExpertDetailActivity.this,
							R.string.expert_attention_toast, Toast.LENGTH_SHORT).show();
				}
				Log.d("ALVIRIA",
						"ExpertDetailActivity,ExpertAttentionHandler------>success = "
								+ success);
				if (success) {
					Thread getAttentionStateThread = new Thread(
							new GetAttentionStateHandler());
					getAttentionStateThread.start();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread and is the only place the button label is set from the follow state.
	 */
	private class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_ATTENTION_STATE:
				Log.d("ALVIRIA",
						"ExpertDetailActivity,handleMessage------>isExpertAttentiond = "
								+ isExpertAttentiond);
				button_attention
						.setText(isExpertAttentiond ? R.string.detail_expert_cancel_attention_btn
								: R.string.detail_expert_attention_btn);
				break;

			case MSG_REFRESH_ATTENTION_STATE:
				Log.d("ALVIRIA",
						"ExpertDetailActivity,handleMessage------>isExpertAttentiond = "
								+ isExpertAttentiond);
				// The toast describes the new state: followed shows the follow message, not
				// followed shows the cancel message.
				int toast_str = isExpertAttentiond ? R.string.expert_attention_toast
						: R.string.expert_attention_cancle_toast;
				if (toast == null) {
					toast = Toast.makeText(ExpertDetailActivity.this, toast_str, Toast.LENGTH_SHORT);
				} else {
					toast.setText(toast_str);
				}
				toast.show();
				button_attention
						.setText(isExpertAttentiond ? R.string.detail_expert_cancel_attention_btn
								: R.string.detail_expert_attention_btn);
				break;
			}
		}
	}
}
