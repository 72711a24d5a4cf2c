/*
 * Lists the user's saved custom faces in a grid and lets the user add new ones or delete selected
 * ones. doOnCreate must run initViews, initListener and initContent in that order, because each
 * later step uses the views or adapter that an earlier step set up. Adding a face first opens the
 * gallery picker (IMAGE_SELECT), then CustomFacePreviewActivity (CUSTOM_ADD), and the path the
 * preview returns is added to the adapter. Edit mode, the shared face list and checkNum together
 * decide what refreshBtnViews and refreshDelBtnViews show. Deletion goes through a confirm dialog.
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
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceManagerGridAdapter;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情管理
 *
 * 内部类:
 * BtnOnClickListener:按钮的点击监听
 */

public class CustomFaceManagerActivity extends CoreActivity {
    private RelativeLayout titleLayout;
    private Button backBtn; //返回按钮
    private Button editBtn; //编辑按钮
    private TextView titleTv; // 标题栏
    private LinearLayout addCustomLayout; // 添加自定义表情
    private Button addCustomBtn; // 添加自定义表情按键
    private LinearLayout delCustomLayout; //删除自定义表情
    private Button delBtn; //删除按钮
    private Button chooseAllBtn; //全选按钮
    private GridView customFaceGv; // 自定义表情网格

    /**
     * Toggled by the right title button and cleared again after a confirmed delete;
     * refreshBtnViews reads it to switch the whole screen between browsing and selecting.
     */
    private boolean isEditMode = false; // 是否为编辑模式
    /**
     * The same list object is handed to the grid adapter in initContent; its size drives the empty
     * view, the 191-item add limit and the choose-all test.
     */
    private List<CustomFaceData> customFacePaths = new ArrayList<CustomFaceData>(); //自定义表情路径
    private CustomFaceManagerGridAdapter faceAdapter; //自定义表情适配器

    /**
     * Created on first use in showDelFaceDialog and reused for every later delete.
     */
    private ZzyDialog dialog;
    private RelativeLayout noItemView; // 无自定义表情提示页面


    /**
     * Request codes that onActivityResult uses to tell the gallery pick apart from the preview
     * screen's answer.
     */
    public static final int IMAGE_SELECT = 2; // 选择图库图片
    public static final int CUSTOM_ADD = 3; //添加自定义表情

    /**
     * Reset to 0 on every refreshBtnViews; public, so code outside this class may change it.
     * Compared with the list size to enable delete and to choose between the choose-all and
     * cancel-all labels.
     */
    public int checkNum = 0; //删除时选中的图片个数

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.custom_face_manager_layout);

        initViews(); //初始化view
        initListener(); //初始化监听器
        initContent(); // 初始化数据
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        editBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);

        addCustomLayout = (LinearLayout) findViewById(R.id.addCustomLayout);
        addCustomBtn = (Button) findViewById(R.id.addCustomBtn);

        delCustomLayout = (LinearLayout) findViewById(R.id.delCustomLayout);
        delBtn = (Button) findViewById(R.id.managerDelBtn);
        chooseAllBtn = (Button) findViewById(R.id.managerAllBtn);

        customFaceGv = (GridView) findViewById(R.id.customFaceManagerGv);
        noItemView = (RelativeLayout) findViewById(R.id.no_item_view);

        backBtn.setText(R.string.goback);
        titleTv.setText(R.string.custom_face_manager_title);
        initSkin();
    }

    /**
     * 初始化皮肤
     */
    private void initSkin() {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        addCustomBtn.setBackgroundResource(skinManager.getiSkin().getCustomFaceManagerAddBtnBg());
        addCustomBtn.setTextColor(getResources().getColor(skinManager.getiSkin().getCustomFaceManagerAddTextColor()));

        delCustomLayout.setBackgroundColor(skinManager.getiSkin().getZxingBottombarBg());
        delBtn.setBackgroundResource(skinManager.getiSkin().getZxingLightOnBtnBg());
        chooseAllBtn.setBackgroundResource(skinManager.getiSkin().getZxingLightOnBtnBg());
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        BtnOnClickListener btnListener = new BtnOnClickListener();
        backBtn.setOnClickListener(btnListener);
        editBtn.setOnClickListener(btnListener);

        addCustomBtn.setOnClickListener(btnListener);

        delBtn.setOnClickListener(btnListener);
        chooseAllBtn.setOnClickListener(btnListener);
    }

    /**
     * 初始化内容
     */
    private void initContent() {
        //获取本地的自定义表情
        customFacePaths = BitmapUtil.getCustomFaceFromPath();
        // The adapter is built on the same list object held in customFacePaths.
        faceAdapter = new CustomFaceManagerGridAdapter(customFacePaths, this);
        customFaceGv.setAdapter(faceAdapter);

        //刷新按钮
        refreshBtnViews();
    }

    public boolean getIsEditMode() {
        return isEditMode;
    }

    /**
     * 刷新按钮
     */
    private void refreshBtnViews() {
        // Any mode change drops the count of checked items, so each edit session starts with
        // nothing counted.
        checkNum = 0;
        if (!isEditMode) {
            editBtn.setText(R.string.edit);
            backBtn.setVisibility(View.VISIBLE);
            delCustomLayout.setVisibility(View.GONE);

            // With no faces, the edit button is disabled and the empty-state view replaces the
            // grid, so edit mode cannot be entered from an empty list.
            if (customFacePaths.size() < 1) {
                editBtn.setEnabled(false);
                noItemView.setVisibility(View.VISIBLE);
                customFaceGv.setVisibility(View.GONE);
            } else {
                editBtn.setEnabled(true);
                noItemView.setVisibility(View.GONE);
                customFaceGv.setVisibility(View.VISIBLE);
            }

            // The add row is shown only while fewer than 191 faces exist: 190 shows it and 191
            // hides it. The add button handler repeats this bound.
            if (customFacePaths.size() < 191) {
                addCustomLayout.setVisibility(View.VISIBLE);
            } else {
                addCustomLayout.setVisibility(View.GONE);
            }

        } else {
            // In edit mode, back and add are hidden, so the only actions left are delete, choose
            // all and cancel.
            backBtn.setVisibility(View.GONE);
            delCustomLayout.setVisibility(View.VISIBLE);
            addCustomLayout.setVisibility(View.GONE);
            editBtn.setText(R.string.cancel);
            refreshDelBtnViews();
        }
    }

    /**
     * 刷新删除相关的控件
     */
    public void refreshDelBtnViews() {
        // Worked case: with 3 faces and 3 checked, delete is enabled and the button reads
        // cancel-all; with 1 of 3 checked, delete stays on but the button offers choose-all. With
        // 0 faces and 0 checked the counts are equal, so cancel-all is shown.
        if (checkNum < 1) {
            delBtn.setEnabled(false);
        } else {
            delBtn.setEnabled(true);
        }

        if (checkNum == customFacePaths.size()) {
            chooseAllBtn.setText(R.string.text_to_cancel_all);
        } else {
            chooseAllBtn.setText(R.string.text_to_choose_all);
        }
        // Redraws the grid so item check marks follow the latest state.
        faceAdapter.notifyDataSetChanged();
    }

    /*********************************
     * 处理从图库选择图片后的返回源数据
     *********************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception in this block, including a null result intent or an empty cursor, ends in
        // the load-failure toast instead of a crash.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_SELECT) {
            try {
                Uri selectImgUri = data.getData();

                // Resolves the picker's content URI to a file path through the MediaStore DATA
                // column, since the preview screen works on a file path.
                Cursor cursor = managedQuery(selectImgUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor == null)
                    return;
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String imgPath = cursor.getString(column_index);

                // managedQuery hands the cursor to the activity to manage, so it is closed by hand
                // only below API 14.
                if (Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }

                // 检查所选文件是否为图片
                Boolean isPic = false;
                // Lower-casing the path first lets upper-case extensions match; a file without a
                // listed suffix is rejected before the preview opens.
                for (String p : FileTypeUtil.PIC_SUFFIX) {
                    if (imgPath.toLowerCase().endsWith(p)) {
                        isPic = true;
                        break;
                    }
                }
                if (!isPic) {
                    AndroidUtil.showShortToast_All(this, R.string.please_choose_pic);
                    return;
                }
                Intent previewIntent = new Intent();
                previewIntent.setClass(this, CustomFacePreviewActivity.class);
                previewIntent.putExtra("path", imgPath);
                // The preview answers RESULT_OK with a custompath extra only after it has saved
                // the face; the branch below reads that extra.
                startActivityForResult(previewIntent, CUSTOM_ADD);
            } catch (Exception e) {
                AndroidUtil.showShortToast_All(this, R.string.image_load_failure);
                e.printStackTrace();
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == CUSTOM_ADD) {
            // Adds the saved file to the adapter and refreshes the buttons, so the add-limit and
            // empty-state checks see the new item.
            Bundle bundle = data.getExtras();
            String customFacePath = bundle.getString("custompath");
            CustomFaceData faceData = new CustomFaceData(customFacePath);
            faceAdapter.addItem(faceData);
            refreshBtnViews();
            AndroidUtil.showShortToast_All(this, R.string.add_custom_face_success);
        }
    }

    /***********************
     * 显示删除自定义表情对话框
     ***********************/

    private void showDelFaceDialog() {
        // The dialog and its cancel handler are built once; the confirm text and listener are set
        // again on every call.
        if (dialog == null) {
            dialog = new ZzyDialog(this);
            // 添加标题栏
            dialog.setTitleLine();
            dialog.setTitleText(R.string.sure_to_del_custom_face_title);
            dialog.setContentText(R.string.sure_to_del_custom_face);
            dialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setConfirmBtnText(R.string.delete);
        dialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 执行删除自定义表情的操作
                faceAdapter.removeItems();
                // Delete is reachable only in edit mode, where the delete bar is visible, so
                // flipping the flag here leaves edit mode; refreshBtnViews then resets checkNum
                // and the buttons.
                isEditMode = !isEditMode;
                refreshBtnViews();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list that the adapter was also given.
        customFacePaths.clear();
    }

    /****************
     * 按钮的点击监听
     ****************/

    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn:
                    CustomFaceManagerActivity.this.finish();
                    break;
                case R.id.common_titlebar_rightBtn:
                    // Works in both directions: Edit enters selection mode, and the same button,
                    // labelled Cancel, leaves it. Check marks are cleared either way.
                    isEditMode = !isEditMode;
                    refreshBtnViews();
                    faceAdapter.clearCheckState();

                    break;
                case R.id.addCustomBtn:
                    // The limit is checked before storage and the picker, so a full set shows the
                    // full toast even when storage is missing.
                    if (customFacePaths.size() >= 191) {
                        AndroidUtil.showShortToast_All(CustomFaceManagerActivity.this, R.string.custom_face_is_full);
                        break;
                    }
                    // A gallery pick is attempted only when external storage is mounted.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        AndroidUtil.showShortToast(
                                CustomFaceManagerActivity.this, R.string.sdcard_is_unmount);
                    } else {
                        // Catches failures to start the picker, for example when no app handles
                        // ACTION_PICK, and shows a toast instead.
                        try {
                            // 从图库选择图片
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, IMAGE_SELECT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AndroidUtil.showShortToast(CustomFaceManagerActivity.this, R.string.chat_cannot_select_pic);
                        }
                    }
                    break;
                case R.id.managerDelBtn:
                    // 显示删除自定义表情框
                    showDelFaceDialog();
                    break;
                case R.id.managerAllBtn:
                    // Same test as refreshDelBtnViews: when every face is checked this clears all,
                    // otherwise it checks all. refreshDelBtnViews then updates the label and the
                    // grid.
                    if (checkNum == customFacePaths.size()) {
                        // 取消全选
                        faceAdapter.checkAll(false);
                    } else {
                        faceAdapter.checkAll(true);
                    }
                    refreshDelBtnViews();
                    break;
                default:
                    break;
            }
        }
    }
}
