/*
 * Shows the organization tree in a pull-to-refresh list. OrganizationModel holds the structure and
 * is registered with PersonCache for contact, person and offline callbacks, and as its message
 * callback. The model reports changes as messages to OrganHandler on the main looper, which
 * reloads, sorts, collapses or removes items and then notifies the adapter. A scroll listener
 * keeps the parent department of the top row pinned in headDeptLayout.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.BaseActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganDomain;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.OrganOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.adapter.OrganizationHolder;
import com.ixvitro.bossmailQNew.activity.refreshableListView.RefreshViewTask;
import com.ixvitro.bossmailQNew.custom.listview.OrganXListView;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class OrgFragment extends CoreFragment {
	private OrganXListView orgListView;
	private Button searchBtn;
	private RefreshViewTask mRefreshTask;
	private OrganOrganizationAdapter adapter;
	private OrganizationAdapterModel listModel;
	private View headDeptView;
	private ViewGroup headDeptLayout;
	private View view;
	private OrganizationModel model;
	private Handler handler;
	/**
	 * Static flag shared by all instances. doOnResume reloads only when this flag is set; both
	 * doOnResume and a full reload in the handler clear it.
	 */
	public static boolean shouldReloadData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.contact_content_list, null);
		activity = (BaseActivity) getActivity();
		skinManager = SkinManager.getInstance();
		// Order matters: initWidget finds the list view that initData attaches the adapter to, and
		// initListener reads adapter and listModel.
		initWidget();
		initData();
		initListener();
		// Registers the model as the message callback and runs the resume logic once at creation.
		onShow();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Undoes the three registrations made in initData, so the cache stops calling a model
		// whose views are gone.
		PersonCache.removeIContactChange(model);
		PersonCache.removeIPersonChange(model);
		PersonCache.removeIPersonOffline(model);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initListener() {
		PullDownListener l = new PullDownListener();
		orgListView.setXListViewListener(l);
		orgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				IOrganItem item = (IOrganItem) adapter.getItem(firstVisibleItem);
				if (item == null) {
					headDeptLayout.setVisibility(View.GONE);
				} else {
					// Parent lookup uses the data position, so the adapter's header rows are
					// subtracted first; a negative result means no parent header.
					int pos = listModel.getParentPos(firstVisibleItem - adapter.getHeadItemsCount());
					if (pos < 0) {
						headDeptLayout.setVisibility(View.GONE);
						return;
					}
					// The header view is created once and then refilled on each scroll with the
					// current parent's content.
					if (headDeptView == null) {
						headDeptView = adapter.createDeptView();
						OrganizationHolder holder = (OrganizationHolder) headDeptView
								.getTag();
						adapter.setViewContent(pos, holder);
						headDeptLayout.removeAllViews();
						headDeptLayout.addView(headDeptView);
						headDeptLayout.setVisibility(View.VISIBLE);
					} else {
						headDeptLayout.setVisibility(View.VISIBLE);
						OrganizationHolder holder = (OrganizationHolder) headDeptView
								.getTag();
						adapter.setViewContent(pos, holder);
					}
				}
			}
		});
	}

	private void initWidget() {
		orgListView = (OrganXListView) view.findViewById(R.id.org_str_list);
		headDeptLayout = (ViewGroup) view.findViewById(R.id.orgHeadDeptLayout);

		LayoutInflater inflater = this.activity.getLayoutInflater();
		View pop = inflater.inflate(R.layout.menu_refresh_popwin, null);
		TextView tv = (TextView) pop.findViewById(R.id.menuRefreshMesTv);
		tv.setText(R.string.organ_refreshing);
	}

	private void initData() {
		handler = new OrganHandler(activity.getMainLooper());
		model = new OrganizationModel(handler, activity, true);
		// The list model wraps the model's struct list; each model.reload below is followed by
		// setItemList so the list model sees the reloaded list.
		listModel = new OrganizationAdapterModel(model.getStructList());
		adapter = new OrganOrganizationAdapter(listModel, activity, orgListView);
		
		View searchView = adapter.getSearchView();
		searchBtn = (Button) searchView.findViewById(R.id.refreshSearchBtn);
		searchBtn.setOnClickListener(new OrganSearchBtnListener(activity));
		
		orgListView.setAdapter(adapter);
		orgListView.setPullRefreshEnable(true);
		orgListView.setPullLoadEnable(false);
		PersonCache.registerIContactChange(model);
		PersonCache.registerIPersonChange(model);
		PersonCache.registerIPersonOffline(model);
	}

	@Override
	public void onResume() {
		super.onResume();
		doOnResume();
	}

	private void doOnResume() {
		if (orgListView == null) return;

		// Reloads only when shouldReloadData is set and either the login is offline or
		// IS_FRESH_DATA is false; the adapter is notified in every case.
		if (GlobalData.currentAccount.isOfflineLogin || GlobalData.IS_FRESH_DATA != true) {
			if (shouldReloadData) {
				model.reload();
				listModel.setItemList(model.getStructList());
			}
		}

		boolean isPersonchangeReflesh = GlobalData.IS_FRESH_DATA;
		shouldReloadData = false;
		refleshAdapter();
	}

	private void showPopView() {
		this.adapter.scrollerToSearchView();
	}

	private class PullDownListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			StartToRefresh();
		}

		@Override
		public void onLoadMore() {

		}
	}

	private void StartToRefresh() {
		if (!ZzyUtil.isSystemNetAvailable(activity)) {
			AndroidUtil.showShortToast(activity, R.string.fail_to_connect);
			orgListView.stopRefresh();
			return;// 网络异常，结束这次刷新
		}
		// Same gate as the person list: a task when the flag is 0, a toast and stop when it is 2,
		// and nothing otherwise.
		if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
			mRefreshTask = new RefreshViewTask(activity, handler);
			mRefreshTask.execute();
		} else if (GlobalData.IS_ACCOUNT_ONLINE == 2) {
			AndroidUtil.showShortToast(activity, R.string.offline_login_cue);
			orgListView.stopRefresh();
		}
	}

	private void refleshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onShow() {
		PersonCache.setiMessageCallBack(model);
		doOnResume();
	}

	@Override
	public void onHide() {

	}

	public class OrganHandler extends Handler {
		public OrganHandler(Looper looper) {
			super(activity.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Scrolls to the search view, then redraws.
			case 11:
				showPopView();
				refleshAdapter();
				break;
			case 1:
				refleshAdapter();
				break;
			case 4:
				model.sortAll();
				refleshAdapter();
				break;
			case 3:
				// msg.obj must carry the Person whose state changed.
				model.changeState((Person) msg.obj);
				refleshAdapter();
				break;
			// Full rebuild: reload the model, re-point the list model, redraw, clear the reload
			// flag and end the pull refresh.
			case 1000:
				model.reload();
				listModel.setItemList(model.getStructList());
				refleshAdapter();
				shouldReloadData = false;
				orgListView.stopRefresh();
				break;
			case 5:
				orgListView.stopRefresh();
				break;
			case 15:
				// msg.arg1 holds a person id. In server mode that person's domain is used: a
				// domain not in the adapter forces a reload, and an expanded one is collapsed.
				Person newPer = PersonCache.getPersonById(msg.arg1);
				if (GlobalData.serverMode) {
					Domain d = newPer == null ? null : DomainGroupCache.getDomainByName(newPer.domainName);
					if (d != null) {
						IOrganItem item = adapter.getItemByItem((int) d.id);
						if (item == null) {
							model.reload();
							listModel.setItemList(model.getStructList());
						} else if (((OrganDomain) item).isExtended) {
							listModel.collapse(listModel.getItemPos((int) item
									.getId()));
						}
					}
				} else {
					if (newPer != null) {
						// A person with deptId 0 has no department item to collapse, so the whole
						// tree is reloaded.
						if (newPer.deptId != 0) {
							IOrganItem item = adapter
									.getItemByItem((int) newPer.deptId);
							if (item != null) {
								listModel.collapse(listModel
										.getItemPos((int) item.getId()));
							}
						} else {
							model.reload();
							listModel.setItemList(model.getStructList());
						}
					}
				}
				refleshAdapter();
				break;
			case 16:
				// msg.arg1 is an item id; the item is removed only if the adapter still holds it.
				IOrganItem item = adapter.getItemByItem(msg.arg1);
				if (item != null) {
					adapter.removeItem(listModel.getItemPos((int) item.getId()));
				}
				refleshAdapter();
				break;
			case 6:
				// Starts the refresh indicator only while data is not yet fresh and the list
				// exists.
				if (!GlobalData.IS_FRESH_DATA) {
					if (orgListView != null) orgListView.startRefresh();
				}
				break;
			}
		}
	}

}
