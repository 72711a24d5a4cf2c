/*
 * Shows contact groups in a pull-to-refresh list: a DividerGroupModel supplies the items, and an
 * OrganizationAdapterModel and an OrganizationAdapter render them. Cache events and refresh
 * results arrive as Handler messages on the main looper, where OrganHandler reloads, sorts or
 * edits the list and then notifies the adapter. onCreateView must run initViews before
 * initListener and initContent, since both use mPullDownView. The model is registered with
 * ContactGroupCache on creation and with PersonCache on every resume, and it is removed from all
 * three registrations in onDestroy.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.OrganizationStructureActivity;
import com.ixvitro.bossmailQNew.activity.organization.DividerGroupModel;
import com.ixvitro.bossmailQNew.activity.organization.OrganContactGroup;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.refreshableListView.PullDownView;
import com.ixvitro.bossmailQNew.activity.refreshableListView.RefreshViewTask;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

@SuppressLint("HandlerLeak")
public class DividerGroupFragment extends CoreFragment {
	
	/**
	 * Static, so it is shared by every instance; setting it makes the next onResume rebuild the
	 * list instead of only re-sorting it, and both onResume and message 1000 clear it.
	 */
	public static boolean shouldReloadData=false;
	
	private View view;
	private ListView organLv;
	private DividerGroupModel model;
	private OrganizationAdapterModel listModel;
	private OrganizationAdapter adapter;
	private Handler handler;
	private Button searchBtn;
	private SkinManager skinManager;
	private RefreshViewTask mRefreshTask;
	private PullDownView mPullDownView;
	
	/**
	 * A pull gesture starts StartToRefresh; onMore does nothing because initContent hides the
	 * footer.
	 */
	private class PullDownListener implements PullDownView.OnPullDownListener {
		@Override
		public void onRefresh() {
			StartToRefresh();
		}

		@Override
		public void onMore() {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("pageradapter", "orgFragment onCreateView...");
		view = inflater.inflate(R.layout.contact_group_fragment, null);
		// The hosting activity must be an OrganizationStructureActivity or this cast throws
		// ClassCastException.
		activity = (OrganizationStructureActivity) getActivity();
		skinManager = SkinManager.getInstance();
		initViews();
		initListener();
		initContent();
		return view;
	}

	@Override
	public void onDestroy() {
		ZzyUtil.printMessage("DividerGroupFragment -> onDestroy...");
		ContactGroupCache.getInstance().removeINotice(model);
		PersonCache.removeIPersonChange(model);
		PersonCache.removeIPersonOffline(model);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		ZzyUtil.printMessage("DividerGroupFragment -> onDestroyView...");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		ZzyUtil.printMessage("DividerGroupFragment -> onDetach...");
		super.onDetach();
	}

	@Override
	public void onPause() {
		ZzyUtil.printMessage("DividerGroupFragment -> onPause...");
		super.onPause();
	}

	@Override
	public void onStart() {
		ZzyUtil.printMessage("DividerGroupFragment -> onStart...");
		super.onStart();
	}

	@Override
	public void onStop() {
		ZzyUtil.printMessage("DividerGroupFragment -> onStop...");
		super.onStop();
	}

	private void initListener(){
		PullDownListener pullDownListener = new PullDownListener();
		mPullDownView.setOnPullDownListener(pullDownListener);
	}
	private void initViews(){
		mPullDownView = (PullDownView)view.findViewById(R.id.contactGroupPdv);
		// The list lives inside the PullDownView, which must already be found.
		organLv = mPullDownView.getListView();
		LayoutInflater menuRefreshInflater = activity.getLayoutInflater();
		View menuRefreshPopWin = menuRefreshInflater.inflate(R.layout.menu_refresh_popwin, null);
		TextView popWinMes = (TextView) menuRefreshPopWin.findViewById(R.id.menuRefreshMesTv);
		popWinMes.setText(getResources().getString(R.string.organ_refreshing));
	}
	private void initContent() {
		// The handler has to exist before the model, because the model is constructed with it and
		// posts its messages there.
		handler=new OrganHandler(activity.getMainLooper());
		model=new DividerGroupModel(handler, activity);
		ContactGroupCache.getInstance().registerINotice(model);
		// The adapter model wraps the model's current list; after model.reload it must be given
		// the new list through setItemList.
		listModel=new OrganizationAdapterModel(model.getStructList());
		adapter=new OrganizationAdapter(listModel, activity, organLv, true,true);
		organLv.setAdapter(adapter);
		mPullDownView.setShowHeader();
		mPullDownView.setHideFooter();
		searchBtn = (Button)adapter.getSearchView().findViewById(R.id.refreshSearchBtn);
		searchBtn.setOnClickListener(new OrganSearchBtnListener(activity));
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Each listener is removed before it is registered again, so repeated resumes do not pile
		// up registrations as long as one remove undoes one register.
		PersonCache.removeIPersonChange(model);
		PersonCache.registerIPersonChange(model);
		PersonCache.removeIPersonOffline(model);
		PersonCache.registerIPersonOffline(model);
		PersonCache.setiMessageCallBack(model);
		// With an offline login or data that is not fresh, local data is used: a full reload if
		// one was requested, otherwise just a re-sort. Otherwise the pull view is switched to
		// refreshing state 2.
		if(GlobalData.currentAccount.isOfflineLogin||!GlobalData.IS_FRESH_DATA){
			if(shouldReloadData){
				model.reload();
				listModel.setItemList(model.getStructList());
			}else {
				ZzyUtil.printMessage("start sort ... ");
				model.sortAll();
				ZzyUtil.printMessage("end sort ... ");
			}
		}else{
			if(mPullDownView!=null)
				mPullDownView.ChangeStateToRefreshing(2);
		}

		// This runs after the branch above, so data that is not fresh ends in state 3 even though
		// the first branch also ran.
		if(!GlobalData.IS_FRESH_DATA){
			mPullDownView.ChangeStateToRefreshing(3);
		}
		shouldReloadData=false;
		refleshAdapter();
		mPullDownView.setRefreshViewColor(getResources().getColor(skinManager.getiSkin().getRefreshBarBg()));
	}
	
	public  class OrganHandler extends Handler{
		
		public OrganHandler(Looper looper) {
			// The looper argument is ignored, and the activity's main looper is always used, so
			// messages are handled on the UI thread.
			super(activity.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// A full rebuild mirrors the reload path in onResume, clears shouldReloadData and
				// ends any pull-to-refresh in progress.
				case 1000:model.reload();
										listModel.setItemList(model.getStructList());
										refleshAdapter();
										shouldReloadData=false;
										mPullDownView.RefreshComplete();
					break;
				case 3:model.changeState((Person) msg.obj);refleshAdapter();break;
				case 4:model.sortAll();refleshAdapter();break;
				case 5:mPullDownView.RefreshComplete();break;
				case 1:refleshAdapter();break;
				// arg1 is a contact group id; the group is looked up in the cache, wrapped and
				// added to the adapter.
				case 1308:ContactGroup cg = ContactGroupCache.getInstance().findContactGroupById(
										msg.arg1);
							OrganContactGroup ocg = new OrganContactGroup(cg);
							adapter.addItem(ocg);
							refleshAdapter();
					break;
				// arg1 is a group id; only an expanded group is collapsed in the adapter model,
				// and the item at its position is then removed. Any exception from the lookup or
				// the cast is printed, and the list is left as it was.
				case 1309:OrganContactGroup organCg = null;
							try {
								organCg = (OrganContactGroup) adapter.getItemByItem(msg.arg1);
								int pos = listModel.getItemPos(msg.arg1);
								if(organCg!=null){
									if(organCg.isExtended){
										listModel.collapse(pos);
										adapter.removeItem(pos);
										adapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					break;
				case 1310:adapter.notifyDataSetChanged();break;
				case 11:showPopView();refleshAdapter();break;
				// A refresh request from the model only takes effect while data is not fresh; it
				// then shows the refreshing state and redraws.
				case 6:
					if(!GlobalData.IS_FRESH_DATA){
						if(mPullDownView!=null)
							mPullDownView.ChangeStateToRefreshing(2);
						refleshAdapter();
					}
					break;
			}
		}
	}
	
	private void showPopView(){
		adapter.srollerToSearchView();
	}
	
	/**
	 * Acts only when the pull view is in state 2. Without a network it shows a toast and ends the
	 * refresh. With IS_ACCOUNT_ONLINE at 0 it runs a RefreshViewTask that reports to the handler,
	 * and at 2 it shows the offline-login toast and ends the refresh. Any other value leaves the
	 * pull view refreshing.
	 */
	private void StartToRefresh(){
		if(mPullDownView.getRefreshState()==2){
			if(!ZzyUtil.isSystemNetAvailable(activity)){
				AndroidUtil.showShortToast(activity, R.string.fail_to_connect);
				mPullDownView.RefreshComplete();
			} else if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
				mRefreshTask = new RefreshViewTask(activity, mPullDownView, handler);
				mRefreshTask.execute();
			}else if(GlobalData.IS_ACCOUNT_ONLINE == 2){
				AndroidUtil.showShortToast(activity, R.string.offline_login_cue);
				mPullDownView.RefreshComplete();
			}
		}
	}
	/**
	 * Only notifies the adapter; the list contents must already be updated through listModel or
	 * adapter.
	 */
	private void refleshAdapter(){
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onShow() {
		super.onShow();
	}
	@Override
	public void onHide() {
		super.onHide();
	}
}
