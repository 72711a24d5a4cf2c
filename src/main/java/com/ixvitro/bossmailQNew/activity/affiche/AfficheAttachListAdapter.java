/*
 * Lists an announcement's file attachments. Each row shows the name, the type with the size, a
 * type icon, and one button whose label reflects whether the file is downloaded, downloading or
 * not yet downloaded. The button's listener opens a downloaded file from its path. Otherwise, if
 * the network check passes, it starts a download through AfficheFileMsg tagged with the sender id
 * and redraws the list. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.ixvitro.bossmailQNew.activity.affiche;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AfficheDetailActivity;
import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;
import com.ixvitro.bossmailQNew.socket.attach.AfficheFileMsg;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AfficheAttachListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list by reference, so changes the
	 * caller makes show on the next notifyDataSetChanged.
	 */
	private List<AfficheAttach> dataList = new ArrayList<AfficheAttach>();
	private Activity context;
	private ViewHolder holder;
	
	/**
	 * The announcement sender's id is passed into every download request made from this list.
	 */
	private long sender;
	
	public AfficheAttachListAdapter(AfficheDetailActivity context , List<AfficheAttach> dataList,long sender) {
		this.context = context;
		this.dataList = dataList;
		this.sender = sender;
		inflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.affiche_attach_item_view, null);
			holder.attachIcon = (ImageView) convertView.findViewById(R.id.affiche_attach_type_icon);
			holder.attachNameTv = (TextView) convertView.findViewById(R.id.affiche_attach_name_tv);
			holder.typeAndSizeTv = (TextView) convertView.findViewById(R.id.affiche_attach_size_tv);
			holder.openBtn = (Button) convertView.findViewById(R.id.affiche_attach_download_btn);
			holder.bottomLine = convertView.findViewById(R.id.affiche_attach_item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		AfficheAttach fileAttach =  dataList.get(position);
		
		holder.attachNameTv.setText(fileAttach.name);
		String fileSuffix = fileAttach.getAttachType();
		holder.typeAndSizeTv.setText(fileSuffix+" "+fileAttach.getAttachSize());
		// A downloaded file takes precedence over the downloading state when the button label is
		// chosen.
		if(fileAttach.isHadDownload()){
			holder.openBtn.setText(R.string.affiche_attach_open);
		}else{
			if(fileAttach.isDownloadingFile()){
				holder.openBtn.setText(R.string.affiche_attach_downloading);
			}else{
				holder.openBtn.setText(R.string.affiche_attach_download);
			}
		
		}
		
		// The same suffix string from getAttachType drives both the size text and the icon lookup.
		holder.attachIcon.setImageResource(FileTypeUtil.getInstance().getResIdByFileSuffix(fileSuffix));
		
		final BtnOnClickListener listener = new BtnOnClickListener(position);
		// The divider is hidden on the last row only. It is set in both branches because a
		// recycled view may carry the other state.
		if(position==dataList.size()-1){
			holder.bottomLine.setVisibility(View.GONE);
		}else{
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		holder.openBtn.setOnClickListener(listener);

		return convertView;
	}

	
	
	public class  BtnOnClickListener implements View.OnClickListener{
		private int position;
		 public BtnOnClickListener(int position) {
			 this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.affiche_attach_download_btn:
				AfficheAttach fileAttach = dataList.get(position);
				if(fileAttach.isHadDownload()){
					File file = new File(fileAttach.path);
					FileTypeUtil.openFile(file, context,1);
				}else{
					// When ToastForNetState returns false, the click does nothing further.
					if (!ZzyUtil.ToastForNetState(context, true))
						return;
					AfficheFileMsg.downAfficheFile(fileAttach, sender, fileAttach.name);
					// The list redraws right after the request, so the label can switch to
					// downloading if the attachment now reports that state.
					notifyDataSetChanged();
				}
				
				
				break;

			default:
				break;
			}

		}
		
	}
	

	private class ViewHolder {

		public TextView attachNameTv;
		public TextView typeAndSizeTv;
		public Button openBtn;
		public ImageView attachIcon;
		public View bottomLine;
	}
}
