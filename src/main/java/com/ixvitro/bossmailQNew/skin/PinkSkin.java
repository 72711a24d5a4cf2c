/*
 * Supplies the pink theme. Each ISkin getter returns a fixed Android resource id, except one that
 * returns a packed color, and callers apply these to title bars, bottom bars, chat toolbars, face
 * panels, feed items, scrawl tools and the main tab bar. The class holds no state, so every call
 * returns the same value and an instance can be shared or recreated freely. Ids come from both
 * R.drawable and R.color, so the caller must resolve each one with the loader for its resource
 * type rather than assume a drawable.
 */
package com.ixvitro.bossmailQNew.skin;

import android.graphics.Color;

import com.ixvitro.bossmailQNew.R;

/**
 * 粉色皮肤
 */
public class PinkSkin implements ISkin {

    /**
     * Every getter below returns a constant without touching other state, so it can be called
     * again on each view bind without caching the result.
     */
    @Override
    public int getTitleBarBg() {
        return R.drawable.ic_title_background_p;
    }

    @Override
    public int getTitleBarRightIbBg() {
        return R.drawable.titlebar_rightib_pink_selector;
    }

    @Override
    public int getTitlebarLeftBtnBg() {
        return R.drawable.titlebar_leftbtn_pink_selector;
    }

    @Override
    public int getTitlebarRightBtnBg() {
        return R.drawable.titlebar_rightbtn_pink_selector;
    }

    @Override
    public int getOrganStruTabLeftBg() {
        return R.drawable.organ_stru_tab_left_pink_selector;
    }

    @Override
    public int getOrganStruTabRightBg() {
        return R.drawable.organ_stru_tab_right_pink_selector;
    }

    /**
     * The id comes from R.drawable, not R.color, even though it feeds text color, so whoever
     * applies it must load it as the resource type it is declared under.
     */
    @Override
    public int getTextColor() {
        return R.drawable.text_color_selector_p;
    }

    @Override
    public int getCommonBottomDelBtnSelector() {
        return R.drawable.bottombar_deletebtn_pink_selector;
    }

    @Override
    public int getCommonBottomEndBtnSelector() {
        return R.drawable.bottombar_endbtn_pink_selector;
    }

    @Override
    public int getCommonBottomFirstBtnSelector() {
        return R.drawable.bottombar_firstbtn_pink_selector;
    }

    @Override
    public int getCommonBottomNextBtnSelector() {
        return R.drawable.bottombar_nextbtn_pink_selector;
    }

    @Override
    public int getCommonBottomPrevBtnSelector() {
        return R.drawable.bottombar_prevbtn_pink_selector;
    }

    @Override
    public int getReceiverBtnBg() {
        return R.drawable.receiver_btn_pink_selector;
    }

    /**
     * This is an R.color id, not a color value, so resolve it through the resources before passing
     * it to anything that expects an ARGB int.
     */
    @Override
    public int getChatMsgPopBgColor() {
        return R.color.chatMsgBackground_pink;
    }

    @Override
    public int getChatRecordBtnSelector() {
        return R.drawable.chat_bottom_record_pink_selector;
    }

    @Override
    public int getChatSendBtnSelector() {
        return R.drawable.chat_bottom_send_pink_selector;
    }

    @Override
    public int getChatToolbarBtnSelector() {
        return R.drawable.chat_bottom_toolbar_pink_selector;
    }

    @Override
    public int getChoosePersonCheckBoxBg() {
        return R.drawable.choose_person_checkbox_pink_selector;
    }

    /**
     * The OA, multi-chat, group chat, system, mail and broadcast getters return ids with no pink
     * marker in their names, unlike the selectors around them.
     */
    @Override
    public int getOACastBg() {
        return R.drawable.oa_avatar;
    }

    @Override
    public int getMuliChatBg() {
        return R.drawable.conver_item_multichat;
    }

    @Override
    public int getGroupChatBg() {
        return R.drawable.conver_item_groupchat;
    }

    @Override
    public int getSystemBg() {
        return R.drawable.conver_item_system;
    }

    @Override
    public int getMailBg() {
        return R.drawable.diaiog_mail;
    }

    /**
     * The refresh bar gets an R.color id here, so like the other color returns it must be resolved
     * before use.
     */
    @Override
    public int getRefreshBarBg() {
        return R.color.refreshview_skin_pink;
    }

    @Override
    public int getOrganListPersonBg() {
        return R.drawable.organ_list_person_pink_selector;
    }

    @Override
    public int getOrganListGroupBg() {
        return R.drawable.organ_list_group_pink_selector;
    }

    /**
     * The id name says red rather than pink; this skin mixes both spellings, so search for either
     * when renaming or adding resources.
     */
    @Override
    public int getChatTextNoTipTextColor() {
        return R.color.chat_text_no_tip_text_red_selector;
    }

    @Override
    public int getBroadCastBg() {
        return R.drawable.conver_item_broadcast;
    }

    @Override
    public int getChatToolbarImageBtnBg() {
        return R.drawable.chat_toolbar_image_pink_selector;
    }

    @Override
    public int getChatToolbarPhotoBtnBg() {
        return R.drawable.chat_toolbar_photo_pink_selector;
    }

    @Override
    public int getChatToolbarVoipBtnBg() {
        return R.drawable.chat_toolbar_voip_pink_selector;
    }

    @Override
    public int getChatToolbarVideoBtnBg() {
        return R.drawable.chat_toolbar_video_pink_selector;
    }

    @Override
    public int getChatToolbarFileBtnBg() {
        return R.drawable.chat_toolbar_file_pink_selector;
    }

    @Override
    public int getChatToolbarLocationBtnBg() {
        return R.drawable.chat_toolbar_location_btn_pink_selector;
    }

    @Override
    public int getChatToolbarFaceBtnBg() {
        return R.drawable.chat_toolbar_face_pink_selector;
    }

    @Override
    public int getChatToolbarScrawlBtnBg() {
        return R.drawable.chat_toolbar_scrawl_pink_selector;
    }

    /**
     * This toolbar getter returns an R.color id, while the neighbouring toolbar getters return
     * R.drawable ids.
     */
    @Override
    public int getChatToolbarFontBg() {
        return R.color.media_toolbar_btn_font_pink_selector;
    }

    @Override
    public int getChatToolbarFriendCardBtnBg() {
        return R.drawable.chat_toolbar_friendcard_btn_pink_selector;
    }

    /**
     * The default and pressed record-button images come from two getters, one per state, rather
     * than as a single selector id.
     */
    @Override
    public int getChatPressRecordBtnDefalutSelector() {
        return R.drawable.chat_btn_voice_default_p;
    }

    @Override
    public int getChatPressRecordBtnPressSelector() {
        return R.drawable.chat_btn_voice_pressed_p;
    }

    @Override
    public int getChatBgChooseBtnBg() {
        return R.drawable.chat_bg_select_red_icon;
    }

    @Override
    public int getChatSendBtnBg() {
        return R.drawable.chat_send_btn_pink_selector;
    }

    @Override
    public int getChatLeftItemBg() {
        return R.drawable.chat_left_bg_selector_p;
    }

    @Override
    public int getAboutLogoBg() {
        return R.drawable.bossmailq_logo_p;
    }

    /**
     * Returns a packed ARGB color, not a resource id. Color.rgb(54, 15, 15) fixes alpha at 255,
     * giving 0xFF360F0F, so the caller must use the int directly as a color and never look it up
     * as a resource.
     */
    @Override
    public int getZxingBottombarBg() {
        return Color.rgb(54, 15, 15);
    }

    @Override
    public int getZxingLightOnBtnBg() {

        return R.drawable.zxing_pink_btn_selector;
    }

    @Override
    public int getQRCodeResultShareBtnBg() {
        return R.drawable.qrcode_result_rightbtn_pink_selector;
    }

    @Override
    public int getFindSearchBtnBg() {
        return R.drawable.find_friend_search_pink_btn_selector;
    }

    @Override
    public int getChatFaceBg() {
        return R.color.chat_face_bg_pink;
    }

    @Override
    public int getChatFaceLineBg() {
        return R.color.chat_face_line_pink;
    }

    /**
     * Named as a background, but it returns an R.color id, so apply it as a color resource.
     */
    @Override
    public int getChatFaceBottomBtnBg() {
        return R.color.chat_face_bottom_check_btn_red_color;
    }

    /**
     * Drawable id for the face panel's bottom layout, used together with the color id from the
     * getter above.
     */
    @Override
    public int getChatFaceBottomBtnLayout() {
        return R.drawable.chat_face_bottom_btn_layout_shape_red;
    }

    @Override
    public int getChatFaceClickSelector() {
        return R.drawable.chat_face_pink_click_selector;
    }

    @Override
    public int getChatFaceDeleteBtnBg() {
        return R.drawable.chat_face_deletebtn_pink_selector;
    }

    @Override
    public int getChatFacePageBtnBg() {
        return R.drawable.chat_face_page_indicator_pink_selector;
    }

    @Override
    public int getCustomFaceManagerAddBtnBg() {
        return R.drawable.custom_face_manager_add_btn_red_selector;
    }

    /**
     * R.color id for the add button's text, to go with the drawable from the getter above.
     */
    @Override
    public int getCustomFaceManagerAddTextColor() {
        return R.color.custom_face_manager_add_btn_red_color;
    }

    @Override
    public int getChatCustomFaceManagerBtnBg() {
        return R.drawable.chat_custom_face_manager_btn_red;
    }

    @Override
    public int getCustomFacePreviewBg() {
        return R.drawable.custom_face_preview_bg_red;
    }

    @Override
    public int getFeedCommentPraiseIconBg() {
        return R.drawable.feed_comment_praise_icon_red_selector;
    }

    @Override
    public int getFeedCommentPraiseIconBigBg() {
        return R.drawable.feed_comment_praise_big_icon_red_selector;
    }

    /**
     * The icon getters return ids ending in hover, while the background getters return selector
     * ids.
     */
    @Override
    public int getFeedCommentPraiseIconIv() {
        return R.drawable.feed_comment_praise_icon_red_hover;
    }

    @Override
    public int getFeedCommentPraiseIconBigIv() {
        return R.drawable.feed_comment_praise_icon_big_red_hover;
    }

    @Override
    public int getFeedCommentTextIconBg() {
        return R.drawable.feed_comment_text_icon_red_selector;
    }

    @Override
    public int getFeedCommentTextIconBigBg() {
        return R.drawable.feed_comment_text_icon_big_red_selector;
    }

    /**
     * Another R.color id, used for the feed detail bottom text.
     */
    @Override
    public int getFeedDetailBottomTextColor() {
        return R.color.feed_detail_bottom_text_red_selector;
    }

    @Override
    public int getFeedTransportIconBg() {
        return R.drawable.feed_transport_icon_big_red_selector;
    }

    @Override
    public int getCommentAtBottomBtnBg() {
        return R.drawable.comment_at_bottom_pink_selector;
    }

    @Override
    public int getCommentFaceBottomBtnBg() {
        return R.drawable.comment_face_bottom_pink_selector;
    }

    @Override
    public int getPublishFeedChooseAtBtnBg() {
        return R.drawable.publish_feed_choose_at_pink_btn_selector;
    }

    @Override
    public int getPublishFeedChoosePicBtnBg() {
        return R.drawable.publish_feed_choose_pic_pink_btn_selector;
    }

    @Override
    public int getPublishFeedChooseFaceBtnBg() {
        return R.drawable.publish_feed_choose_face_pink_btn_selector;
    }

    @Override
    public int getPublishFeedTakePhotoBtnBg() {
        return R.drawable.publish_feed_take_photo_pink_btn_selector;
    }

    @Override
    public int getDelAllBtnBg() {
        return R.drawable.del_all_btn_pink_selector;
    }

    /**
     * The choose-head bottom area gets an R.color id rather than a drawable.
     */
    @Override
    public int getChooseHeadBgColor() {
        return R.color.choose_head_bottom_pink_color;
    }

    @Override
    public int getSysFacePreviewBg() {
        return R.drawable.system_face_preview_bg_red;
    }

    @Override
    public int getGroupManagerEditBtnBg() {
        return R.drawable.group_manager_edit_btn_red_selector;
    }

    @Override
    public int getMsgManagerChbBg() {
        return R.drawable.systemset_checkbox_pink_selector;
    }

    /**
     * The scrawl getters all return ids marked _r: brush and eraser use press drawables, and
     * clear, pallet, photo and undo use selectors.
     */
    @Override
    public int getScrawlBrushIconBg() {
        return R.drawable.scrawl_brush_press_r;
    }

    @Override
    public int getScrawlClearIconBg() {
        return R.drawable.scrawl_clear_selector_r;
    }

    @Override
    public int getScrawlEraserIconBg() {
        return R.drawable.scrawl_eraser_press_r;
    }

    @Override
    public int getScrawlPalletIconBg() {
        return R.drawable.scrawl_pallet_selector_r;
    }

    @Override
    public int getScrawlPhotoIconBg() {
        return R.drawable.scrawl_photo_selector_r;
    }

    @Override
    public int getScrawlUndoIconBg() {
        return R.drawable.scrawl_undo_selector_r;
    }

    @Override
    public int getBroadCastBottombarBg() {
        return R.drawable.broadcast_bottombar_pink_bg;
    }

    /**
     * Each main bottom bar getter returns one pink selector drawable id per tab.
     */
    @Override
    public int getMainBottomOrgstrBtnSelector() {
        return R.drawable.main_bottombar_orgstr_pink_selector;
    }

    @Override
    public int getMainBottomDepartBtnSelector() {
        return R.drawable.main_bottombar_depart_pink_selector;
    }

    @Override
    public int getMainBottomFriendlySelector() {
        return R.drawable.main_bottombar_friendly_pink_selector;
    }

    @Override
    public int getMainBottomMyDepartBtnSelector() {
        return R.drawable.main_bottombar_mydepart_pink_selector;
    }

    @Override
    public int getMainBottomCustomBtnSelector() {
        return R.drawable.main_bottombar_customgroup_pink_selector;
    }

    @Override
    public int getMainBottomRecentlySelector() {
        return R.drawable.main_bottombar_recently_pink_selector;
    }

    @Override
    public int getMainBottomConverBtnSelector() {
        return R.drawable.main_bottombar_conver_pink_selector;
    }

    @Override
    public int getMainBottomMoreBtnSelector() {
        return R.drawable.main_bottombar_more_pink_selector;
    }

}
