/*
 * Supplies the app's default look through ISkin: each getter returns one fixed value for one
 * widget or screen part. Almost every getter returns an Android resource id, either from
 * R.drawable or from R.color, and one returns a packed color value. The class has no fields and
 * its methods take no arguments, so any instance gives the same answers and calls may come in any
 * order or from any thread. Screens ask the current skin for the id of the part they draw.
 * GreenSkin answers the same questions with green resources, so changing skins changes only which
 * ids come back.
 */
package com.ixvitro.bossmailQNew.skin;

import android.graphics.Color;

import com.ixvitro.bossmailQNew.R;

/**
 * 应用的默认皮肤
 */
public class DefaultSkin implements ISkin {

	/**
	 * The result is an R.drawable id even though the getter speaks of text color, so whatever
	 * applies it must load it as a resource from the drawable set and not expect an R.color id.
	 */
	@Override
	public int getTextColor() {
		return R.drawable.text_color_selector;
	}

	@Override
	public int getTitleBarBg() {
		return R.drawable.ic_title_background;
	}

	@Override
	public int getTitleBarRightIbBg() {
		return R.drawable.titlebar_rightib_default_selector;
	}

	@Override
	public int getTitlebarLeftBtnBg() {
		return R.drawable.titlebar_leftbtn_default_selector;
	}

	@Override
	public int getTitlebarRightBtnBg() {
		return R.drawable.titlebar_rightbtn_default_selector;
	}

	/**
	 * The left and right tab backgrounds are separate resources, so a view that shows both tabs
	 * calls both getters, one for each side.
	 */
	@Override
	public int getOrganStruTabLeftBg() {
		return R.drawable.organ_stru_tab_left_default_selector;
	}

	@Override
	public int getOrganStruTabRightBg() {
		return R.drawable.organ_stru_tab_right_default_selector;
	}
	
	@Override
	public int getDelAllBtnBg() {
		return R.drawable.del_all_btn_selector;
	}
	
	@Override
	public int getReceiverBtnBg() {
		return R.drawable.receiver_btn_selector;
	}
	
	/**
	 * This getter and the next two return R.color ids, not drawables, so callers must resolve them
	 * as colors; mixing the two lookup kinds up would load the wrong type of resource.
	 */
	@Override
	public int getChatFaceBg() {
		return R.color.chat_face_bg_default;
	}
	
	@Override
	public int getChatFaceLineBg() {
		return R.color.chat_face_line_default;
	}

	@Override
	public int getChatFaceBottomBtnBg() {
		return R.color.chat_face_bottom_check_btn_default_color;
	}

	/**
	 * This is the face panel's bottom button layout shape, while the getter just above gives the
	 * same button's color; the two ids are meant to be used together.
	 */
	@Override
	public int getChatFaceBottomBtnLayout() {
		return R.drawable.chat_face_bottom_btn_layout_shape;
	}
	
	@Override
	public int getCustomFaceManagerAddBtnBg() {
		return R.drawable.custom_face_manager_add_btn_selector;
	}
	
	@Override
	public int getCustomFaceManagerAddTextColor() {
		return R.color.custom_face_manager_add_btn_default_color;
	}
	
	@Override
	public int getChatFaceDeleteBtnBg() {
		return R.drawable.chat_face_deletebtn_default_selector;
	}

	@Override
	public int getChatFaceClickSelector() {
		return R.drawable.chat_face_default_click_selector;
	}

	@Override
	public int getChatFacePageBtnBg() {
		return R.drawable.chat_face_page_indicator_selector;
	}
	
	@Override
	public int getChatCustomFaceManagerBtnBg() {
		return R.drawable.chat_custom_face_manager_btn_default;
	}
	
	@Override
	public int getChatBgChooseBtnBg() {
		return R.drawable.chat_bg_select_icon;
	}
	
	/**
	 * The common bottom bar uses resources named blue in this skin; the next, previous, first and
	 * end selectors further down belong to the same set.
	 */
	@Override
	public int getCommonBottomDelBtnSelector() {
		return R.drawable.bottombar_deletebtn_blue_selector;
	}

	@Override
	public int getOrganListGroupBg() {
		return R.drawable.organ_list_group_default_selector;
	}

	@Override
	public int getOrganListPersonBg() {
		return R.drawable.organ_list_person_default_selector;
	}

	/**
	 * Each main bottom bar tab has its own getter. Adding a tab means adding a method to ISkin,
	 * and then every class that implements it, this one and GreenSkin, must supply it or it will
	 * not compile.
	 */
	@Override
	public int getMainBottomDepartBtnSelector() {
		return R.drawable.main_bottombar_depart_selector;
	}

	@Override
	public int getMainBottomConverBtnSelector() {
		return R.drawable.main_bottombar_conver_selector;
	}

	@Override
	public int getMainBottomFriendlySelector() {
		return R.drawable.main_bottombar_friendly_selector;
	}
	
	@Override
	public int getMainBottomMyDepartBtnSelector() {
		return R.drawable.main_bottombar_mydepart_selector;
	}
	
	@Override
	public int getMainBottomOrgstrBtnSelector() {
		return R.drawable.main_bottombar_orgstr_selector;
	}
	
	@Override
	public int getMainBottomMoreBtnSelector() {
		return R.drawable.main_bottombar_more_selector;
	}
	
	@Override
	public int getMainBottomRecentlySelector() {
		return R.drawable.main_bottombar_recently_selector;
	}
	
	@Override
	public int getMainBottomCustomBtnSelector() {
		return R.drawable.main_bottombar_customgroup_selector;
	}
	
	@Override
	public int getPublishFeedChooseFaceBtnBg() {
		return R.drawable.publish_feed_choose_face_btn_selector;
	}
	
	@Override
	public int getPublishFeedChooseAtBtnBg() {
		return R.drawable.publish_feed_choose_at_btn_selector;
	}
	
	@Override
	public int getPublishFeedChoosePicBtnBg() {
		return R.drawable.publish_feed_choose_pic_btn_selector;
	}
	
	@Override
	public int getPublishFeedTakePhotoBtnBg() {
		return R.drawable.publish_feed_take_photo_btn_selector;
	}
	
	@Override
	public int getCommentAtBottomBtnBg() {
		return R.drawable.comment_at_bottom_blue_selector;
	}

	@Override
	public int getCommentFaceBottomBtnBg() {
		return R.drawable.comment_face_bottom_blue_selector;
	}

	@Override
	public int getCommonBottomNextBtnSelector() {
		return R.drawable.bottombar_nextbtn_blue_selector;
	}

	@Override
	public int getCommonBottomPrevBtnSelector() {
		return R.drawable.bottombar_prevbtn_blue_selector;
	}

	@Override
	public int getCommonBottomFirstBtnSelector() {
		return R.drawable.bottombar_firstbtn_blue_selector;
	}

	@Override
	public int getCommonBottomEndBtnSelector() {
		return R.drawable.bottombar_endbtn_blue_selector;
	}

	/**
	 * This is an R.color id for a selector, so it is applied as a color state list rather than a
	 * single color.
	 */
	@Override
	public int getFeedDetailBottomTextColor() {
		return R.color.feed_detail_bottom_text_selector;
	}
	
	@Override
	public int getFindSearchBtnBg() {
		return R.drawable.find_friend_search_default_btn_selector;
	}
	
	@Override
	public int getCustomFacePreviewBg() {
		return R.drawable.custom_face_preview_bg_default;
	}

	@Override
	public int getSysFacePreviewBg() {
		return R.drawable.system_face_preview_bg_default;
	}
	
	@Override
	public int getAboutLogoBg() {
		return R.drawable.bossmailq_logo;
	}
	
	@Override
	public int getChatLeftItemBg() {
		return R.drawable.chat_left_bg_selector;
	}

	@Override
	public int getQRCodeResultShareBtnBg() {
		return R.drawable.qrcode_result_rightbtn_default_selector;
	}

	/**
	 * Unlike the other getters here, this returns a color value built by Color.rgb and not a
	 * resource id: rgb(51, 59, 65) packs full alpha with 0x33, 0x3B and 0x41 into 0xFF333B41. It
	 * must be applied directly as a color and not passed to a resource lookup.
	 */
	@Override
	public int getZxingBottombarBg() {
		return Color.rgb(51, 59, 65);
	}
	
	@Override
	public int getZxingLightOnBtnBg() {
		return R.drawable.zxing_blue_btn_selector;
	}

	/**
	 * The conversation item icons from here through getSystemBg are the same ids GreenSkin
	 * returns, so these icons look the same in both skins.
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
		return R.drawable.chat_toolbar_voip_selector;
	}
	
	/**
	 * This is a color id among the toolbar's drawable getters; it colors the toolbar button text
	 * rather than giving a background image.
	 */
	@Override
	public int getChatToolbarFontBg() {
		return R.color.media_toolbar_btn_font_selector;
	}
	
	@Override
	public int getChatToolbarFaceBtnBg() {
		return R.drawable.chat_toolbar_face_selector;
	}
	
	@Override
	public int getChatToolbarImageBtnBg() {
		return R.drawable.chat_toolbar_image_selector;
	}
	
	@Override
	public int getChatToolbarFriendCardBtnBg() {
		return R.drawable.chat_toolbar_friendcard_btn_selector;
	}
	
	@Override
	public int getChatToolbarLocationBtnBg() {
		return R.drawable.chat_toolbar_location_btn_selector;
	}
	
	@Override
	public int getChatToolbarVideoBtnBg() {
		return R.drawable.chat_toolbar_video_selector;
	}
	
	@Override
	public int getChatToolbarFileBtnBg() {
		return R.drawable.chat_toolbar_file_selector;
	}
	
	@Override
	public int getChatToolbarScrawlBtnBg() {
		return R.drawable.chat_toolbar_scrawl_selector;
	}
	
	@Override
	public int getChatToolbarPhotoBtnBg() {
		return R.drawable.chat_toolbar_photo_selector;
	}
	
	@Override
	public int getChatSendBtnBg() {
		return R.drawable.chat_send_btn_default_selector;
	}
	
	/**
	 * Returns an R.color id, so the chat message popup background is resolved as a color.
	 */
	@Override
	public int getChatMsgPopBgColor() {
		return R.color.chatMsgBackground_default;
	}

	@Override
	public int getMsgManagerChbBg() {
		return R.drawable.systemset_checkbox_selector;
	}

	@Override
	public int getGroupManagerEditBtnBg() {
		return R.drawable.group_manager_edit_btn_blue_selector;
	}
	
	@Override
	public int getChatRecordBtnSelector() {
		return R.drawable.chat_bottom_record_blue_selector;
	}
	
	@Override
	public int getChatSendBtnSelector() {
		return R.drawable.chat_bottom_send_blue_selector;
	}

	@Override
	public int getChatToolbarBtnSelector() {
		return R.drawable.chat_bottom_toolbar_blue_selector;
	}

	@Override
	public int getChatTextNoTipTextColor() {
		return R.color.chat_text_no_tip_text_selector;
	}

	@Override
	public int getChooseHeadBgColor() {
		return R.color.choose_head_bottom_blue_color;
	}

	@Override
	public int getChoosePersonCheckBoxBg() {
		return R.drawable.choose_person_checkbox_selector;
	}

	/**
	 * The record button's default and pressed looks come from two separate getters, so the code
	 * that shows the button picks which one to apply for each state.
	 */
	@Override
	public int getChatPressRecordBtnDefalutSelector() {
		return R.drawable.chat_btn_voice_default;
	}

	@Override
	public int getChatPressRecordBtnPressSelector() {
		return R.drawable.chat_btn_voice_pressed;
	}

	@Override
	public int getScrawlClearIconBg() {
		return R.drawable.scrawl_clear_selector;
	}

	@Override
	public int getScrawlUndoIconBg() {
		return R.drawable.scrawl_undo_selector;
	}

	@Override
	public int getScrawlPalletIconBg() {
		return R.drawable.scrawl_pallet_selector;
	}

	/**
	 * The eraser and brush getters return resources named for the pressed look, where the clear,
	 * undo, pallet and photo icons return selectors.
	 */
	@Override
	public int getScrawlEraserIconBg() {
		return R.drawable.scrawl_eraser_press;
	}

	@Override
	public int getScrawlBrushIconBg() {
		return R.drawable.scrawl_brush_press;
	}

	@Override
	public int getScrawlPhotoIconBg() {
		return R.drawable.scrawl_photo_selector;
	}
	
	/**
	 * Returns a color id for the pull-to-refresh bar, not a drawable.
	 */
	@Override
	public int getRefreshBarBg() {
		return R.color.refreshview_skin_default;
	}
	
	@Override
	public int getBroadCastBottombarBg() {
		return R.drawable.broadcast_bottombar_default_bg;
	}
	
	/**
	 * Praise icons come in four getters: a background selector and a hover image, each in a normal
	 * and a big size.
	 */
	@Override
	public int getFeedCommentPraiseIconBg() {
		return R.drawable.feed_comment_praise_icon_selector;
	}
	
	@Override
	public int getFeedCommentPraiseIconBigBg() {
		return R.drawable.feed_comment_praise_big_icon_selector;
	}
	
	@Override
	public int getFeedCommentPraiseIconIv() {
		return R.drawable.feed_comment_praise_icon_hover;
	}
	
	@Override
	public int getFeedCommentPraiseIconBigIv() {
		return R.drawable.feed_comment_praise_icon_big_hover;
	}
	
	@Override
	public int getFeedCommentTextIconBg() {
		return R.drawable.feed_comment_text_icon_selector;
	}
	
	@Override
	public int getFeedCommentTextIconBigBg() {
		return R.drawable.feed_comment_text_icon_big_selector;
	}
	
	/**
	 * Only a big-sized resource is returned for the transport icon; there is no normal-sized
	 * getter for it.
	 */
	@Override
	public int getFeedTransportIconBg() {
		return R.drawable.feed_transport_icon_big_selector;
	}

}
