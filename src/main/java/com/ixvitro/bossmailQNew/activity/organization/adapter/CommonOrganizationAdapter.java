/*
 * Concrete adapter that renders department and person rows. getView builds or reuses a holder for
 * the row type, then setViewContent fills it from the model item and indents it by its lever.
 * Clicks go through an ItemClickListener bound to the model position: the department chat icon
 * opens a chat intent, the content area delegates to the item's clickItem, and a person's head
 * picture opens that person's info.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 通讯录adapter
 */
public class CommonOrganizationAdapter extends AbsOrganizationAdapter {
	/**
	 * Per-level indentation, computed once from the first adapter as 10 dip plus the expand icon's
	 * width.
	 */
	public static int INDENTATION = 0;
	public CommonOrganizationAdapter(OrganizationAdapterModel model,Context context,ListView listView) {
		super(model, context, listView);
		if (INDENTATION == 0) {
			INDENTATION = AndroidUtil.dip2px(context, DIP_VALUE)
					+ BitmapUtil.decodeResource(R.drawable.organ_item_expand, 1.0f, context).getWidth();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			// Header rows inflate their own view, and that view gets no holder tag.
			if (type >= 2 && position < headItems.size()) {
				AbsOrganHeadItem item = headItems.get(position);
				item.inflateView(inflater);
				convertView = item.getView();
			}else{				
				// Fills the shared holder field, which is reset on every getView call before
				// setViewContent uses it.
				holder=new OrganizationHolder();
				if(type==IOrganItem.TYPE_DEPT){
					convertView=inflater.inflate(R.layout.organ_list_dept_item, null);
					holder.allCountTv=(TextView) convertView.findViewById(R.id.organItemAllCountTv);
					holder.organItemToChartIv = (ImageView) convertView.findViewById(R.id.organItemToChatIv);
					holder.organItemToChartIv.setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentTextIconBg());
				}else if(type==IOrganItem.TYPE_PERSON){
					convertView=inflater.inflate(R.layout.organ_list_person_item, null);
					holder.remarkTv=(TextView) convertView.findViewById(R.id.organItemRemarkTv);
					holder.groupLeverIv=(ImageView) convertView.findViewById(R.id.organItemGroupLeverIv);
				}
				// These views exist in both row layouts, so they are looked up after the type
				// branch.
				holder.selectChb = (CheckBox) convertView.findViewById(R.id.organItemChb);
				holder.selectChb.setButtonDrawable(SkinManager.getInstance().getiSkin().getChoosePersonCheckBoxBg());
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.organItemContentLayout);
				//设置头像
				holder.headPicIv = (ImageView) convertView.findViewById(R.id.organItemHeadPicIv);
				holder.showNameTv = (TextView) convertView.findViewById(R.id.organItemShownameTv);
				convertView.setTag(holder);
			}
		}else {
			// A recycled header view has no tag, so holder is not used on the header path.
			holder = (OrganizationHolder) convertView.getTag();
		}
		if (type >= 2) {
			headItems.get(position).setView();
		}else {
			// Rows are bound with their model position.
			setViewContent(position - headItems.size(), holder);			
		}
		return convertView;
	}
	/**
	 * Builds the same department layout as getView, but with its own holder stored as the tag
	 * instead of the shared field.
	 */
	public View createDeptView(){
		OrganizationHolder deptHolder=new OrganizationHolder();
		View view=inflater.inflate(R.layout.organ_list_dept_item, null);
		deptHolder.allCountTv=(TextView) view.findViewById(R.id.organItemAllCountTv);
		deptHolder.organItemToChartIv = (ImageView) view.findViewById(R.id.organItemToChatIv);
		deptHolder.organItemToChartIv.setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentTextIconBg());
		deptHolder.selectChb = (CheckBox) view.findViewById(R.id.organItemChb);
		deptHolder.selectChb.setButtonDrawable(SkinManager.getInstance().getiSkin().getChoosePersonCheckBoxBg());
		deptHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.organItemContentLayout);
		deptHolder.headPicIv = (ImageView) view.findViewById(R.id.organItemHeadPicIv);
		deptHolder.showNameTv = (TextView) view.findViewById(R.id.organItemShownameTv);
		view.setTag(deptHolder);
		return view;
	}
	public void setViewContent(int pos,OrganizationHolder holder){
		IOrganItem item=model.getItem(pos);
		// A new listener is set on every bind, so a recycled view never keeps an old position.
		ItemClickListener listener = new ItemClickListener(pos);
		holder.contentLayout.setOnClickListener(listener);
		if(item.getType()==IOrganItem.TYPE_DEPT){
			OrganParent parent=(OrganParent)item;
			holder.organItemToChartIv.setOnClickListener(listener);
			parent.setHeadPic(holder.headPicIv);
			parent.setCountView(holder.allCountTv,null,null);
			// Top-level department names get PADDING_RIGHT, while nested ones get none, since
			// contentLayout carries their indentation.
			if (item.lever >= 1) {
				holder.showNameTv.setPadding(0, 0, 0, 0);
			}else {
				holder.showNameTv.setPadding(PADDING_RIGHT, 0, 0, 0);
			}
		}else{
			OrganPerson oper=(OrganPerson) item;
			holder.headPicIv.setOnClickListener(listener);
			holder.headPicIv.setImageBitmap(oper.getHeadPic(context));
			oper.resetSizeForRemarkName(oper.getRemarkNotBracket(), holder.remarkTv, holder.showNameTv);
			oper.setLeverIv(holder.groupLeverIv);
		}
		holder.showNameTv.setText(item.getName());
		if (item.lever >= 1) {
			// Example: lever 2 with INDENTATION 40 px and PADDING_RIGHT 20 px gives 100 px.
			int padding = INDENTATION * item.lever + PADDING_RIGHT;
			holder.contentLayout.setPadding(padding, 0, 0, 0);
		}else {
			holder.contentLayout.setPadding(0, 0, 0, 0);
		}
	}

	
	private class ItemClickListener implements View.OnClickListener {
		private int position;
		public ItemClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View view) {
			// Department rows register the chat icon and content area, and person rows the content
			// area and head picture.
			switch (view.getId()) {
			case R.id.organItemToChatIv:
				toChat();
				break;
			case R.id.organItemContentLayout:
				clickItem();
				break;
			case R.id.organItemHeadPicIv:
				viewPersonContact(position);
				break;
			default:
				break;
			}
		}
		
		private void toChat(){
			// The cast holds because only department rows set this listener on the chat icon.
			OrganParent parent = (OrganParent) model.getItem(position);
			Intent intent = parent.getChatIntent(context);
			if (intent != null) {
				context.startActivity(intent);
			}
		}
		private void clickItem(){
			IOrganItem item=model.getItem(position);
			item.clickItem(CommonOrganizationAdapter.this, model, position, context);
		}
	}
	
	protected void viewPersonContact(int position) {
		IOrganItem item = model.getItem(position);
		// Only person rows open person info, passing the person id and 0.
		if (item.getType() == IOrganItem.TYPE_PERSON) {
			OrganPerson person = (OrganPerson) item;
			Person mPerson=person.getPerson();
			ZzyUtil.toPersonInfo(context, mPerson.personId, 0);
		}
	}
	
}
