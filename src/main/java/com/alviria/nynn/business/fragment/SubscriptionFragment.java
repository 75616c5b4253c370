/*
 * Shows a grid of online subscriptions and lets a tap add one to the current account's local
 * subscription database. onAttach requires the host activity to implement OnSubScriptionChanged.
 * Only when the host is a BusinessActivity does onActivityCreated build the database, an
 * OnlineSubscriptionManager reporting back to this fragment, and the adapter, and then start a
 * load. The manager answers through onGetOnlineSubscripCompleted, which refills sub_list and the
 * adapter. Each add shows a toast, reloads the list and sends an update_subscription broadcast.
 */
package com.alviria.nynn.business.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.adapter.OnlineSubscriptionAdapter;
import com.alviria.nynn.business.model.SubscriptionHolder;
import com.alviria.nynn.business.online.OnlineSubscriptionManager;
import com.alviria.nynn.business.util.SubscriptionConstants;
import com.alviria.nynn.business.util.SubscriptionDataBase;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFragment extends BaseFragment implements OnlineSubscriptionManager.CallBack {
    private static final String TAG = "SubscriptionFragment";
    private static final int TOAST_DURATION = 100;
    
    private SubscriptionDataBase subscriptionDataBase;
    private Toast toast;
    private String user_account;
    private OnlineSubscriptionManager subscriptionManager;
    /**
     * Grid positions index straight into this list, so it must hold exactly what the adapter was
     * given.
     */
    private List<SubscriptionHolder> sub_list = new ArrayList<SubscriptionHolder>();
    private OnlineSubscriptionAdapter mAdapter;
    private GridView mOnlineSubscriptionGridview;
    
    private OnSubScriptionChanged mCallBack;

    public interface OnSubScriptionChanged{
        public void udpateSubscription();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException carrying the host's description.
            mCallBack = (OnSubScriptionChanged) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsItemSeleted");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout.
        View view = inflater.inflate(R.layout.fragment_subscription_info, container, false);
        setUpSubscriptionNews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For any other host, none of the database, manager or adapter is created and no load
        // starts.
        boolean isBusiness = BusinessActivity.class.isInstance(getActivity());
        if (isBusiness) {
            user_account = SubscriptionConstants.getUserAccount(mContext);
            subscriptionDataBase = new SubscriptionDataBase(mContext, user_account);
            subscriptionManager = new OnlineSubscriptionManager(mContext);
            subscriptionManager.setCallback(this);
            mAdapter = new OnlineSubscriptionAdapter(mContext);
            loadOnlineSubscriptions();
        }
    }

    private void setUpSubscriptionNews(View view) {
        mOnlineSubscriptionGridview = (GridView) view.findViewById(R.id.online_business_subscription);
        mOnlineSubscriptionGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ALVIRIA", "SubscriptionFragment------>subScription,onItemClick,position = "+position);
                // Uses the tapped position as a direct index; every tap adds the item, and the
                // add-button flag and id are only logged.
                SubscriptionHolder sub = sub_list.get(position);
                boolean isAddNewButton = sub.isAddNewsButton;
                int sub_id = sub.sub_id;
                Log.d("ALVIRIA", "SubscriptionFragment------>subScription,onItemClick,isAddNewButton = "+isAddNewButton+",sub_id = "+sub_id);
                addSubscription(sub.sub_title,sub_id,sub.sub_icon);
            }
        });
        
        mOnlineSubscriptionGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Log.d("ALVIRIA", "SubscriptionFragment------>subScription,onItemLongClick,position = "+position);
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
            
        });
    }
    
    private void addSubscription(String sub_title, int sub_id, int sub_icon) {
        subscriptionDataBase.insertItem(sub_title, sub_id,sub_icon);
        // One Toast is reused with replaced text, so rapid adds update a single toast instead of
        // queueing several.
        if (toast == null) {
            toast = Toast.makeText(mContext, getResources().getString(R.string.subscription_add_success, sub_title), Toast.LENGTH_SHORT);
        } else {
            toast.setText(getResources().getString(R.string.subscription_add_success, sub_title));
        }
        toast.show();
        // Reloads the grid and broadcasts update_subscription so receivers elsewhere can refresh
        // from the database.
        loadOnlineSubscriptions();
        mContext.sendBroadcast(new Intent("update_subscription"));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ALVIRIA","SubscriptionFragment------>onResume");
        // Registers this fragment as the selected one with the back-handling interface on every
        // resume.
        mBackHandledInterface.setSelectedFragment(this);
    }
    
    private void loadOnlineSubscriptions() {
        subscriptionManager.loadOnlineSubscripInfo();
    }
    
    @Override
    public void onGetOnlineSubscripCompleted(List<SubscriptionHolder> subInfo) {
        // Clearing and refilling keeps the same list object the click handler indexes, so
        // positions match the new data.
        sub_list.clear();
        sub_list.addAll(subInfo);
        // The adapter is attached on every completion, so the grid stays empty until the first
        // result arrives.
        mOnlineSubscriptionGridview.setAdapter(mAdapter);
        mAdapter.updateSubscripInfo(sub_list);
        mAdapter.notifyDataSetChanged();
    }

}
