/*
 * Shows one notice by the id in the intent: title, sender, time, content and file attachments, all
 * read from AfficheDetailModel. The model is registered with AfficheNotify and PersonCache after
 * setup and removed in onDestroy. Opening an unread notice marks it read in the database, resets
 * the cached unread count and sends a read request to the server. The receipt button asks for
 * confirmation, then shows progress and calls model.toReceipt. The outcome arrives as Handler
 * messages that hide the progress and update the button.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheAttachListAdapter;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheDetailModel;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheNotify;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheReadMessageCallback;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.custom.textview.MeasureListView;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 通知详情
 */
public class AfficheDetailActivity extends CoreActivity{
    /**长按事件*/
    private View.OnLongClickListener msgLongClickListener = new View.OnLongClickListener() {
        // Returns false, so the long press is reported as not consumed.
        @Override
        public boolean onLongClick(View v) {
            showCopyDialog();
            return false;
        }
    };
	//***************************Handler消息类型********************************************
	/**图片附件刷新*/
	public static final int PIC_ATTACH_REFRESH = 1;
	/**文件附件刷新*/
	public static final int FILE_ATTACH_REFRESH = 2;
	/**刷新通知发送者*/
	public static final int AFFICHE_SENDER_REFRESH = 3;
	
	/**intent 传递id key值*/
	public static final String INTENT_AFFICHE_ID_KEY = "intent_affiche_id";
	
	/**数据处理类*/
	private AfficheDetailModel model;
	/** 标题栏 */
	private RelativeLayout titleLayout;
	/**主界面*/
	private View mainView;
	//***********************************View对象******************************************
	/**标题栏TextView**/
	private TextView titleTv;
	/**返回按钮**/
	private Button gobackBtn;
	/**通知已读按钮*/
	private Button receiptIv;
	/** 通知标题 */
	private TextView afficheTitleTv;
	/** 发送人 */
	private TextView senderTv;
	/** 发送时间 */
	private TextView timeTv;
	/** WebView */
	private WebView contentWebView;
	/** TextView */
	private TextView contentTv;
	/** 附件列表分隔上横线 */
	private View attachUpLine;
	/** 附件列表分隔下横线 */
	private View attachDownLine;
	/** 附件ListView */
	private MeasureListView attachLv;
	/**附件适配器*/
	private AfficheAttachListAdapter adapter;
	/**Handler对象*/
	private Handler handler;
	//**************************处理类对象***************************************************
	/**进度条*/
	private Dialog pd;
	/**confirm dialog*/
	private ZzyDialog receiptDialog;
	
	/**
	 * Created lazily on the first long press and reused afterwards.
	 */
	private FeedCopyPopwin copyPopwin;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// initListener must run before initContent, because it creates the handler that the model
		// receives.
		setContentView(R.layout.affiche_detail_layout);
		initView();
		initListener();
		initContent();
		// Also runs when initContent has called finish(), because model is assigned before that
		// check; onDestroy removes both registrations.
		AfficheNotify.getInstance().addIAfficheNotify(model);
		PersonCache.registerIPersonChange(model);
	}
	
	/**
	 * 初始化试图对象
	 */
	private void initView(){
		this.mainView = this.findViewById(R.id.totalView);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		receiptIv = (Button) findViewById(R.id.contactTabTitleRightIb);
		afficheTitleTv = (TextView) findViewById(R.id.affiche_title_tv);
		senderTv = (TextView) findViewById(R.id.affiche_sender_tv);
		timeTv = (TextView) findViewById(R.id.affiche_sendtime_tv);
		contentWebView = (WebView) findViewById(R.id.affiche_show_content_html_webview);
		contentTv = (TextView) findViewById(R.id.affiche_show_content_tv);
		attachUpLine = findViewById(R.id.affiche_attach_up_line);
		attachDownLine = findViewById(R.id.affiche_attach_down_line);
		attachLv = (MeasureListView) findViewById(R.id.affiche_attach_lv);
		
		titleTv.setText(R.string.affiche_chat_msg_manager);
		gobackBtn.setText(R.string.goback);
		receiptIv.setBackgroundResource(R.drawable.affiche_receipt_default_btn_selector);
		
		// 先隐藏掉
		contentTv.setVisibility(View.GONE);
		contentWebView.setVisibility(View.GONE);
		initSkin();
	}
	
	private void initSkin() {
		// skinManager comes from the base class and supplies the title bar background.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener(){
		// Bound to the main looper, so model messages update the views on the UI thread.
		handler = new AfficheHandler(getMainLooper()); 
		BtnOnClickListener listener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(listener);
		receiptIv.setOnClickListener(listener);
	}
	
	
	/**
	 * 初始化内容
	 */
	private void initContent(){
		// A missing extra gives 0. When the model finds no notice for the id, the screen shows a
		// toast and closes.
		long id = this.getIntent().getLongExtra(INTENT_AFFICHE_ID_KEY, 0);
		model = new AfficheDetailModel(id,handler);
		if(model.getAffiche() == null){
			AndroidUtil.showShortToast(this, R.string.affiche_not_exist);
			finish();
			return;
		}
		// Long-click listeners are only attached once a notice exists.
		contentTv.setOnLongClickListener(msgLongClickListener);
		contentWebView.setOnLongClickListener(msgLongClickListener);
		afficheTitleTv.setText(model.getAffiche().title);
		senderTv.setText(model.getSender());
		timeTv.setText(model.getAffiche().getShowDateTimeString());
		model.setReceiptView(receiptIv);
		model.setContentView(contentTv,contentWebView);
		
		// The adapter is only created when there are file attachments; otherwise the list and both
		// separators are hidden.
		if(model.getFileAttachLists().size() > 0){
			attachUpLine.setVisibility(View.VISIBLE);
			attachDownLine.setVisibility(View.VISIBLE);
			attachLv.setVisibility(View.VISIBLE);
			adapter = new AfficheAttachListAdapter(this, model.getFileAttachLists(),model.getAffiche().sender);
			attachLv.setAdapter(adapter);
		}else{
			attachUpLine.setVisibility(View.GONE);
			attachDownLine.setVisibility(View.GONE);
			attachLv.setVisibility(View.GONE);
		}
		
		model.downAttachPic();
		// An isRead value of 0 is handled as unread. The flag is set to 1 in the database and in
		// memory before the unread count is reset. If sending the request throws, the error is
		// only printed and the local read state is kept.
		if(model.getAffiche().isRead == 0){
			new AfficheDB().setReadByAfficheId(model.getAffiche().afficheId);
			model.getAffiche().isRead = 1;
			BaseChatCache.reSetAfficheUnreadnum();
			//通知服务器
			AfficheReadMessageCallback callback = new AfficheReadMessageCallback(model.getAffiche().afficheId);
			AfficheHandlerManager manager = new AfficheHandlerManager();
			try {
				manager.sendAfficheReadRequest(model.getAffiche().afficheId, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * 显示提示对话框
     */
    private void showAlertDialog() {
        // Built once and reused; the confirm listener is attached at creation.
        if (receiptDialog == null) {
            receiptDialog = new ZzyDialog(this);
            receiptDialog.setContentText(R.string.affiche_sure_to_receipt);
            receiptDialog.setConfirmText(R.string.loginout_dialog_confirm);
            receiptDialog.setConfirmBtnListener(new CustomAlterDeleteDialogListener());
        }
        receiptDialog.show();
    }
	
    /**
     * 提示对话框监听事件
     */
    private class CustomAlterDeleteDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Progress and the receipt request start only when ZzyUtil.ToastForNetState returns
            // true. The handler hides the progress on success or failure.
            receiptDialog.dismiss();
            if (ZzyUtil.ToastForNetState(AfficheDetailActivity.this, true)) {
                showDialog();
                model.toReceipt();
            }
        }
    }
    
	/**
	 * 按钮监听事件
	 */
	private class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				AfficheDetailActivity.this.finish();
				break;
			case R.id.contactTabTitleRightIb://已读回执
				showAlertDialog();
				break;
			default:
				break;
			}	
		}
	}

	/**
     * 显示进度框
     */
    public void showDialog() {
        // Created lazily with the please_wait text and reused for later requests.
        if (pd == null) {
            pd = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
        }
        pd.show();
    }

    /**
     * 隐藏进度框
     */
    public void hideDialog() {
        // Checks for null and whether it is showing, so it can be called even when no dialog was
        // opened.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
    
    private void showCopyDialog(){
    	if(copyPopwin == null){
    		copyPopwin = new FeedCopyPopwin(this);
    	}
    	// Refreshes the text on each long press, since the popup is reused.
    	copyPopwin.setContent(model.getAfficheContent().content);
    	copyPopwin.showAtLocation(this.mainView, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * 接受消息Handler
     */
    private class AfficheHandler extends Handler{
        public AfficheHandler(Looper mainLooper) {
            super(mainLooper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // model is null after onDestroy, so messages that arrive later are ignored.
            if (model == null) {
                return;
            }
            switch (msg .what) {
            case PIC_ATTACH_REFRESH://图片附件刷新
            	model.setContentView(contentTv,contentWebView);
                break;
            case FILE_ATTACH_REFRESH://附件文件刷新
                adapter.notifyDataSetChanged();
                break;
            case AFFICHE_SENDER_REFRESH:
            	senderTv.setText(model.getSender());
            	break;
            case GlobalConstant.AFFICHE_NOTICE_RECEIPT_SUCCESS://已读回执事件返回
            	hideDialog();
            	// Stores the new receipt state, then redraws the button through setReceiptView.
            	model.setReceiptState((short) 2);
            	model.setReceiptView(receiptIv);
            	break;
            case GlobalConstant.AFFICHE_NOTICE_DEL://通知不存在
            	AndroidUtil.showShortToast(AfficheDetailActivity.this, R.string.affiche_not_exist);
            	AfficheDetailActivity.this.finish();
            	break;
            case GlobalConstant.AFFICHE_NOTICE_RECEIPT_FAILURE://已读回执事件返回失败
                hideDialog();
            	AndroidUtil.showShortToast(AfficheDetailActivity.this, R.string.result_failure);
            	break;
            default:
                break;
            }
        }
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The model is removed from both registries and then nulled, so the handler ignores any
        // messages still queued.
        AfficheNotify.getInstance().removeIAfficheNotify(model);
        PersonCache.removeIPersonChange(model);
        model = null;
    }
    
    
}
