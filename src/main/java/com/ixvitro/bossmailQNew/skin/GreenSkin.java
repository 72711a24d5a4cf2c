/*
 * Supplies the green look through ISkin: for each widget it returns the green counterpart of what
 * DefaultSkin returns, mostly resources named green or ending in _g. Like DefaultSkin it has no
 * fields, so one instance can be shared and asked in any order. Several conversation icon getters
 * return the same ids as the default skin. One getter returns a packed color instead of an id, and
 * the R.color getters match those of DefaultSkin, so a caller can treat the two skins alike.
 */
package com.ixvitro.bossmailQNew.skin;

import android.graphics.Color;

import com.ixvitro.bossmailQNew.R;

/**
 * 提供应用的绿色皮肤
 */
public class GreenSkin implements ISkin {

	/**
	 * Like the default skin, this returns an R.drawable id despite the name, so callers load it
	 * the same way for either skin.
	 */
	@Override
	public int getTextColor() {
		return R.drawable.text_color_selector_g;
	}

	@Override
	public int getTitleBarBg() {
		return R.drawable.ic_title_background_g;
	}

	@Override
	public int getTitleBarRightIbBg() {
		return R.drawable.titlebar_rightib_green_selector;
	}

	@Override
	public int getTitlebarLeftBtnBg() {
		return R.drawable.titlebar_leftbtn_green_selector;
	}

	@Override
	public int getTitlebarRightBtnBg() {
		return R.drawable.titlebar_rightbtn_green_selector;
	}

	@Override
	public int getOrganStruTabLeftBg() {
		return R.drawable.organ_stru_tab_left_green_selector;
	}

	@Override
	public int getOrganStruTabRightBg() {
		return R.drawable.organ_stru_tab_right_green_selector;
	}
	
	@Override
	public int getDelAllBtnBg() {
		return R.drawable.del_all_btn_green_selector;
	}

	@Override
	public int getReceiverBtnBg() {
		return R.drawable.receiver_btn_green_selector;
	}
	
	/**
	 * This getter and the next two return R.color ids, matching the kinds DefaultSkin returns for
	 * the same methods, so one caller works for both skins.
	 */
	@Override
	public int getChatFaceBg() {
		return R.color.chat_face_bg_green;
	}
	
	@Override
	public int getChatFaceLineBg() {
		return R.color.chat_face_line_green;
	}

	@Override
	public int getChatFaceBottomBtnBg() {
		return R.color.chat_face_bottom_check_btn_green_color;
	}

	@Override
	public int getChatFaceBottomBtnLayout() {
		return R.drawable.chat_face_bottom_btn_layout_shape_green;
	}
	
	@Override
	public int getCustomFaceManagerAddBtnBg() {
		return R.drawable.custom_face_manager_add_btn_green_selector;
	}
	
	@Override
	public int getCustomFaceManagerAddTextColor() {
		return R.color.custom_face_manager_add_btn_green_color;
	}
	
	@Override
	public int getChatFaceDeleteBtnBg() {
		return R.drawable.chat_face_deletebtn_green_selector;
	}

	@Override
	public int getChatFaceClickSelector() {
		return R.drawable.chat_face_green_click_selector;
	}

	@Override
	public int getChatFacePageBtnBg() {
		return R.drawable.chat_face_page_indicator_green_selector;
	}
	
	@Override
	public int getChatCustomFaceManagerBtnBg() {
		return R.drawable.chat_custom_face_manager_btn_green;
	}
	
	@Override
	public int getChatBgChooseBtnBg() {
		return R.drawable.chat_bg_select_green_icon;
	}
	
	/**
	 * The methods here are in a different order than in DefaultSkin. That has no effect, because
	 * callers reach each method through ISkin by name.
	 */
	@Override
	public int getCommonBottomDelBtnSelector() {
		return R.drawable.bottombar_deletebtn_green_selector;
	}

	@Override
	public int getCommonBottomNextBtnSelector() {
		return R.drawable.bottombar_nextbtn_green_selector;
	}

	@Override
	public int getCommonBottomPrevBtnSelector() {
		return R.drawable.bottombar_prevbtn_green_selector;
	}

	@Override
	public int getCommonBottomFirstBtnSelector() {
		return R.drawable.bottombar_firstbtn_green_selector;
	}

	@Override
	public int getCommonBottomEndBtnSelector() {
		return R.drawable.bottombar_endbtn_green_selector;
	}

	@Override
	public int getOrganListGroupBg() {
		return R.drawable.organ_list_group_green_selector;
	}

	@Override
	public int getOrganListPersonBg() {
		return R.drawable.organ_list_person_green_selector;
	}

	/**
	 * There is one selector per main bottom bar tab, mirroring the default skin's set one for one.
	 */
	@Override
	public int getMainBottomDepartBtnSelector() {
		return R.drawable.main_bottombar_depart_green_selector;
	}

	@Override
	public int getMainBottomConverBtnSelector() {
		return R.drawable.main_bottombar_conver_green_selector;
	}

	@Override
	public int getMainBottomFriendlySelector() {
		return R.drawable.main_bottombar_friendly_green_selector;
	}
	

	@Override
	public int getMainBottomMyDepartBtnSelector() {
		return R.drawable.main_bottombar_mydepart_green_selector;
	}
	
	@Override
	public int getMainBottomOrgstrBtnSelector() {
		return R.drawable.main_bottombar_orgstr_green_selector;
	}
	
	@Override
	public int getMainBottomMoreBtnSelector() {
		return R.drawable.main_bottombar_more_green_selector;
	}
	
	@Override
	public int getMainBottomRecentlySelector() {
		return R.drawable.main_bottombar_recently_green_selector;
	}
	
	@Override
	public int getMainBottomCustomBtnSelector() {
		return R.drawable.main_bottombar_customgroup_green_selector;
	}
	
	@Override
	public int getPublishFeedChooseFaceBtnBg() {
		return R.drawable.publish_feed_choose_face_green_btn_selector;
	}
	
	@Override
	public int getPublishFeedChooseAtBtnBg() {
		return R.drawable.publish_feed_choose_at_green_btn_selector;
	}
	
	@Override
	public int getPublishFeedChoosePicBtnBg() {
		return R.drawable.publish_feed_choose_pic_green_btn_selector;
	}
	
	@Override
	public int getPublishFeedTakePhotoBtnBg() {
		return R.drawable.publish_feed_take_photo_green_btn_selector;
	}
	
	@Override
	public int getCommentAtBottomBtnBg() {
		return R.drawable.comment_at_bottom_green_selector;
	}

	@Override
	public int getCommentFaceBottomBtnBg() {
		return R.drawable.comment_face_bottom_green_selector;
	}

	@Override
	public int getFeedDetailBottomTextColor() {
		return R.color.feed_detail_bottom_text_green_selector;
	}
	
	@Override
	public int getFindSearchBtnBg() {
		return R.drawable.find_friend_search_green_btn_selector;
	}
	
	@Override
	public int getCustomFacePreviewBg() {
		return R.drawable.custom_face_preview_bg_green;
	}

	@Override
	public int getSysFacePreviewBg() {
		return R.drawable.system_face_preview_bg_green;
	}
	
	/**
	 * Returns the green logo variant, so the about screen's logo also changes with the skin.
	 */
	@Override
	public int getAboutLogoBg() {
		return R.drawable.bossmailq_logo_g;
	}
	
	@Override
	public int getChatLeftItemBg() {
		return R.drawable.chat_left_bg_selector_g;
	}

	@Override
	public int getQRCodeResultShareBtnBg() {
		return R.drawable.qrcode_result_rightbtn_green_selector;
	}

	/**
	 * This returns a packed color, not a resource id: rgb(23, 36, 23) gives 0xFF172417, a fully
	 * opaque dark green. It is applied directly as a color, just like the 0xFF333B41 value from
	 * DefaultSkin.
	 */
	@Override
	public int getZxingBottombarBg() {
		return Color.rgb(23, 36, 23);
	}
	
	@Override
	public int getZxingLightOnBtnBg() {
		return R.drawable.zxing_green_btn_selector;
	}

	/**
	 * These conversation item icons, through getSystemBg, are the same ids as in DefaultSkin.
	 * Giving them a green version means changing the ids returned here.
	 */
	@Override
	public int getMuliChatBg() {
		return R.drawable.conver_item_multichat;
	}
	
	@Override
	public int getGroupChatBg() {
		return R.drawable.conver_item_groupchat;
	}
	
	@Override
	public int getOACastBg() {
		return R.drawable.oa_avatar;
	}
	
	@Override
	public int getMailBg() {
		return R.drawable.diaiog_mail;
	}
	
	@Override
	public int getBroadCastBg() {
		return R.drawable.conver_item_broadcast;
	}
	
	@Override
	public int getSystemBg() {
		return R.drawable.conver_item_system;
	}

	@Override
	public int getChatToolbarVoipBtnBg() {
		return R.drawable.chat_toolbar_voip_green_selector;
	}

	/**
	 * Returns a color selector id for the toolbar button text, matching the color kind that
	 * DefaultSkin uses for this method.
	 */
	@Override
	public int getChatToolbarFontBg() {
		return R.color.media_toolbar_btn_font_green_selector;
	}

	@Override
	public int getChatToolbarFaceBtnBg() {
		return R.drawable.chat_toolbar_face_green_selector;
	}

	@Override
	public int getChatToolbarImageBtnBg() {
		return R.drawable.chat_toolbar_image_green_selector;
	}

	@Override
	public int getChatToolbarFriendCardBtnBg() {
		return R.drawable.chat_toolbar_friendcard_btn_green_selector;
	}

	@Override
	public int getChatToolbarLocationBtnBg() {
		return R.drawable.chat_toolbar_location_btn_green_selector;
	}

	@Override
	public int getChatToolbarVideoBtnBg() {
		return R.drawable.chat_toolbar_video_green_selector;
	}

	@Override
	public int getChatToolbarFileBtnBg() {
		return R.drawable.chat_toolbar_file_green_selector;
	}

	@Override
	public int getChatToolbarScrawlBtnBg() {
		return R.drawable.chat_toolbar_scrawl_green_selector;
	}

	@Override
	public int getChatToolbarPhotoBtnBg() {
		return R.drawable.chat_toolbar_photo_green_selector;
	}

	@Override
	public int getChatSendBtnBg() {
		return R.drawable.chat_send_btn_green_selector;
	}

	/**
	 * The message manager's checkbox uses the green system-settings checkbox selector.
	 */
	@Override
	public int getMsgManagerChbBg() {
		return R.drawable.systemset_checkbox_green_selector;
	}
	
	@Override
	public int getGroupManagerEditBtnBg() {
		return R.drawable.group_manager_edit_btn_green_selector;
	}
	
	@Override
	public int getChatRecordBtnSelector() {
		return R.drawable.chat_bottom_record_green_selector;
	}
	
	@Override
	public int getChatSendBtnSelector() {
		return R.drawable.chat_bottom_send_green_selector;
	}

	@Override
	public int getChatToolbarBtnSelector() {
		return R.drawable.chat_bottom_toolbar_green_selector;
	}

	@Override
	public int getChatTextNoTipTextColor() {
		return R.color.chat_text_no_tip_text_green_selector;
	}

	@Override
	public int getChooseHeadBgColor() {
		return R.color.choose_head_bottom_green_color;
	}

	@Override
	public int getChoosePersonCheckBoxBg() {
		return R.drawable.choose_person_checkbox_green_selector;
	}

	/**
	 * The two record button getters give separate default and pressed resources, as in
	 * DefaultSkin, so the caller switches between them.
	 */
	@Override
	public int getChatPressRecordBtnDefalutSelector() {
		return R.drawable.chat_btn_voice_default_g;
	}

	@Override
	public int getChatPressRecordBtnPressSelector() {
		return R.drawable.chat_btn_voice_pressed_g;
	}

	@Override
	public int getScrawlClearIconBg() {
		return R.drawable.scrawl_clear_selector_g;
	}

	@Override
	public int getScrawlUndoIconBg() {
		return R.drawable.scrawl_undo_selector_g;
	}

	@Override
	public int getScrawlPalletIconBg() {
		return R.drawable.scrawl_pallet_selector_g;
	}

	/**
	 * The eraser and brush return resources named for the pressed look, while the other scrawl
	 * icons return selectors.
	 */
	@Override
	public int getScrawlEraserIconBg() {
		return R.drawable.scrawl_eraser_press_g;
	}

	@Override
	public int getScrawlBrushIconBg() {
		return R.drawable.scrawl_brush_press_g;
	}

	@Override
	public int getScrawlPhotoIconBg() {
		return R.drawable.scrawl_photo_selector_g;
	}
	
	/**
	 * Returns an R.color id for the chat message popup background.
	 */
	@Override
	public int getChatMsgPopBgColor() {
		return R.color.chatMsgBackground_green;
	}

	/**
	 * Returns a color id for the refresh bar, in the same kind as the default skin's value.
	 */
	@Override
	public int getRefreshBarBg() {
		return R.color.refreshview_skin_green;
	}

	@Override
	public int getBroadCastBottombarBg() {
		return R.drawable.broadcast_bottombar_green_bg;
	}
	
	/**
	 * As in DefaultSkin, the praise icons have a background selector and a hover image, each in
	 * two sizes.
	 */
	@Override
	public int getFeedCommentPraiseIconBg() {
		return R.drawable.feed_comment_praise_icon_green_selector;
	}
	
	@Override
	public int getFeedCommentPraiseIconBigBg() {
		return R.drawable.feed_comment_praise_big_icon_green_selector;
	}
	
	@Override
	public int getFeedCommentPraiseIconIv() {
		return R.drawable.feed_comment_praise_icon_green_hover;
	}
	
	@Override
	public int getFeedCommentPraiseIconBigIv() {
		return R.drawable.feed_comment_praise_icon_big_green_hover;
	}
	
	@Override
	public int getFeedCommentTextIconBg() {
		return R.drawable.feed_comment_text_icon_green_selector;
	}
	
	@Override
	public int getFeedCommentTextIconBigBg() {
		return R.drawable.feed_comment_text_icon_big_green_selector;
	}
	
	/**
	 * Returns a big-sized green resource; the transport icon has no normal-sized getter in either
	 * skin.
	 */
	@Override
	public int getFeedTransportIconBg() {
		return R.drawable.feed_transport_icon_big_green_selector;
	}
}
