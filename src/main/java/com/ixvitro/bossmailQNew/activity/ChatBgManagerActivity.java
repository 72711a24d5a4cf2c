/*
 * Lets the user set a chat background from the photo gallery, from a new camera shot, or by
 * tapping one of the built-in backgrounds in a grid. The "mode" extra decides two things: whether
 * the "apply to all" row is shown, and whether a grid tap opens a range popup (chat mode) or
 * applies the background to every chat at once (system settings mode). Gallery and camera results
 * are handed to ChatBgChooseActivity together with mode, type, createId, chatId and the image
 * path. When that screen returns RESULT_OK, this one finishes. The camera file path is kept in
 * GlobalData.photoImgPath between doTakePhoto and onActivityResult.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chatbg.ChatBgListAdapter;
import com.ixvitro.bossmailQNew.activity.chatbg.ChatBgManagerPopwin;
import com.ixvitro.bossmailQNew.custom.MeasureGridView;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatBgManagerActivity extends CoreActivity{

    /**
     * 标记从聊天界面进入此界面
     */
    public static final int MODE_FROM_CHAT = 0;
    /**
     * 标记从系统设置界面进入此界面
     */
    public static final int MODE_FROM_SYSTEM_SET = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult checks them only together with
     * RESULT_OK.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int IMAGE_SELECT = 2;
    public static final int CHAT_BG_SET = 3;
    private LinearLayout mainView;
    private RelativeLayout titleLayout;
    private Button backBtn;
    private TextView titleTv;
    private LinearLayout choosePicLayout;
    private LinearLayout takePhotoLayout;
    private LinearLayout toAllRangeLayout;
    private LinearLayout toAllRangeBtn;
    //默认背景
    private MeasureGridView defaultBgGv;
    /**
     * Created on the first grid tap in chat mode and reused after that.
     */
    private ChatBgManagerPopwin chatBgRangePopwin;
    /**
     * Built once on first use; its confirm listener is set again on every showDelFaceDialog call.
     */
    private ZzyDialog dialog;
    //当前的进入此功能界面的菜单，0：从聊天界面进入，1：从系统设置列表进入
    private int mode = MODE_FROM_CHAT;
    //聊天消息的类型
    private short type = 1;
    //创建者Id
    private long createId = 0;
    //聊天对象Id
    private long chatId = 0;
    /**
     * Built with the same type and ids that came from the intent; system-settings grid taps
     * refresh it.
     */
    private ChatBgListAdapter adapter;

    /**
     * The extras must be read before initViews, because initViews uses mode to show or hide the
     * "apply to all" row. Missing extras fall back to chat mode, type 1 and ids of 0.
     */
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.chat_bg_manager_layout);
        mode = getIntent().getIntExtra("mode", MODE_FROM_CHAT);
        type = getIntent().getShortExtra("type", (short) 1);
        createId = getIntent().getLongExtra("createId", 0);
        chatId = getIntent().getLongExtra("chatId", 0);
        initViews();
        initListener();
        initContents();
    }

    private void initViews() {
        mainView = (LinearLayout)findViewById(R.id.mainView);
        titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
        backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        choosePicLayout = (LinearLayout)findViewById(R.id.setChatBgChoosePic);
        takePhotoLayout = (LinearLayout)findViewById(R.id.setChatBgTakePhoto);
        toAllRangeLayout = (LinearLayout)findViewById(R.id.setChatToAllLayout);
        toAllRangeBtn = (LinearLayout)findViewById(R.id.setChatToAll);
        defaultBgGv = (MeasureGridView)findViewById(R.id.chatBgDefaultPic);
        titleTv.setText(R.string.chat_bg_manager_title);
        backBtn.setText(R.string.goback);
        if(mode == MODE_FROM_SYSTEM_SET){//从系统设置进入，仅可以管理公共背景
            toAllRangeLayout.setVisibility(View.VISIBLE);
        }else{//从聊天界面进入，可以单独管理某个聊天界面的背景
            toAllRangeLayout.setVisibility(View.GONE);
        }
        initSkin();
    }

    private void initSkin(){
        // The title bar background comes from the skin currently returned by skinManager.
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    private void initListener() {
        BtnOnClickListener listener = new BtnOnClickListener();
        backBtn.setOnClickListener(listener);
        choosePicLayout.setOnClickListener(listener);
        takePhotoLayout.setOnClickListener(listener);
        toAllRangeBtn.setOnClickListener(listener);
        defaultBgGv.setOnItemClickListener(new ImageOnItemClickListener());
    }

    private void initContents() {
        // The adapter receives the chat type and both ids, so it works on the same chat this
        // screen was opened for.
        adapter = new ChatBgListAdapter(this, type, createId, chatId);
        defaultBgGv.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result holds a content URI, which is turned into a file path by querying the
        // DATA column.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_SELECT) {
            try {
                Uri uri = data.getData();
                // managedQuery ties the cursor to this activity; the cursor is closed explicitly
                // only below SDK 14.
                Cursor cursor = this.managedQuery(uri, new String[] {
                        MediaStore.Images.Media.DATA }, null, null, null);
                if (cursor == null) {
                    return;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read. A null result Intent, an empty cursor or a missing
                // column throws, and the catch below then shows image_load_failure.
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                if (Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }
                Boolean picFlag = false;
                // The path is lowercased before the suffix check, so if PIC_SUFFIX holds "jpg", a
                // path ending in ".JPG" still passes.
                for (String temp : FileTypeUtil.PIC_SUFFIX) {
                    if (path.toLowerCase().endsWith(temp)) {
                        picFlag = true;
                        break;
                    }
                }
                if (!picFlag) {
                    AndroidUtil.showShortToast_All(this, R.string.please_choose_pic);
                } else {
                       // The chooser gets the full chat context plus the path, and reports back
                       // under CHAT_BG_SET.
                       Intent intent= new Intent();
                        intent.setClass(ChatBgManagerActivity.this, ChatBgChooseActivity.class);
                        intent.putExtra("mode", mode);
                        intent.putExtra("type", type);
                        intent.putExtra("createId", createId);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("path", path);
                        startActivityForResult(intent, CHAT_BG_SET);
                }
            } catch (Exception e) {
                AndroidUtil.showShortToast_All(this, R.string.image_load_failure);
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO) {
            // The camera returns no path here, so the path saved by doTakePhoto before launch is
            // used, without the suffix check that gallery picks go through.
            String path = GlobalData.photoImgPath;
            Intent intent= new Intent();
            intent.setClass(ChatBgManagerActivity.this, ChatBgChooseActivity.class);
            intent.putExtra("mode", mode);
            intent.putExtra("type", type);
            intent.putExtra("createId", createId);
            intent.putExtra("chatId", chatId);
            intent.putExtra("path", path);
            startActivityForResult(intent, CHAT_BG_SET);
        } else if(resultCode == Activity.RESULT_OK && requestCode == CHAT_BG_SET){//设置背景成功
            ChatBgManagerActivity.this.finish();
        }
    }

    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn://返回
                    ChatBgManagerActivity.this.finish();
                    break;
                case R.id.setChatBgChoosePic://相册中选取
                    // The gallery picker is only launched while external storage is mounted.
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            ChatBgManagerActivity.this.startActivityForResult(intent, IMAGE_SELECT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AndroidUtil.showShortToast(ChatBgManagerActivity.this, R.string.chat_cannot_select_pic);
                        }
                    } else {
                        AndroidUtil.showShortToast(ChatBgManagerActivity.this, R.string.sdcard_is_unmount);
                    }
                    break;
                case R.id.setChatBgTakePhoto://拍照
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // If the free-space check fails, the click ends here and no camera is
                        // started.
                        if (!ZzyUtil.ToastForSdcardSpaceEnough(true)) {
                            return;
                        }
                        doTakePhoto();
                    } else {
                        AndroidUtil.showShortToast(ChatBgManagerActivity.this, R.string.sdcard_is_unmount);
                    }
                    break;
                // Applying to all chats first asks for confirmation in a dialog.
                case R.id.setChatToAll://设置默认的聊天背景
                    showDelFaceDialog();
                    break;
            }
        }
    }

    /**
     * The grid passes its position as text with true; the confirm dialog passes the stored system
     * path with false.
     */
    public void setAllChatBg(String chatBgPath, boolean isSDFile){
        BaseChatCache.setAllBaceChatBg(chatBgPath, isSDFile);
    }

    /**
     * Stores a background for one chat, keyed by createId, chatId and type.
     */
    public void setChatBgById(String chatBgPath, long createId, long chatId, short type){
        BaseChatCache.setBaceChatBgById(chatBgPath, createId, chatId, type);
    }

    /**
     * The file is named "photo_" plus a 14-digit year-to-second stamp inside the "image" directory
     * from DataUtil.
     */
    private void doTakePhoto() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "photo_" + format.format(date);
        File file = new File(DataUtil.mkDirs("image"), fileName);
        // The path is saved globally before the camera starts, because onActivityResult reads it
        // back under TAKE_PHOTO.
        GlobalData.photoImgPath = DataUtil.mkDirs("image") + "/" + fileName;
        try {
            Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE", null);
            // EXTRA_OUTPUT makes the camera write the full image to this file.
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(mIntent, TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtil.showShortToast(ChatBgManagerActivity.this, R.string.chat_cannot_select_pic);
        }
    }

    private class ImageOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In chat mode the tapped position is stored on the popup, which is shown at the
            // bottom of mainView. In system mode the background is applied to all chats at once.
            if(mode == MODE_FROM_CHAT){
                if (chatBgRangePopwin == null)
                    chatBgRangePopwin = new ChatBgManagerPopwin(ChatBgManagerActivity.this);
                chatBgRangePopwin.setPos(position);
                chatBgRangePopwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }else{
                setAllChatBg(position+"", true);
                // The grid is refreshed with the path read back from SystemSetting, so the adapter
                // reflects what was just stored.
                adapter.setChatBgStr(SystemSetting.getInstance().getChatBgPath());
                adapter.refreshView();
            }
        }
    }

    /**
     * Applies a grid position to the chat this screen was opened for, using the ids and type taken
     * from the intent.
     */
    public void setChatBgById(int pos){
        setChatBgById(pos+"", createId, chatId, type);
    }

    /**
     * Confirming sets every chat to the background path currently held in SystemSetting, with the
     * flag false. Cancelling only dismisses the dialog.
     */
    private void showDelFaceDialog() {
        if (dialog == null) {
            dialog = new ZzyDialog(this);
            dialog.setContentText(R.string.chat_bg_to_all_confirm_dialog_title);
            dialog.setCancelBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // The confirm text and listener are reassigned on every call, while the cancel listener is
        // set only when the dialog is first built.
        dialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
        dialog.setConfirmBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                setAllChatBg(SystemSetting.getInstance().getChatBgPath(), false);
            }
        });
        dialog.show();
    }
}
