package com.ixvitro.bossmailQNew.skin;

/**
 * 皮肤接口
 */
public interface ISkin {
    /**
     * 获取标题栏背景
     * @return
     */
    int getTitleBarBg();

    /**
     * 获取title bar 右侧图片按钮背景
     * @return
     */
    int getTitleBarRightIbBg();

    /**
     * Background of the title bar's left (back) button.
     * @return
     */
    int getTitlebarLeftBtnBg();

    /**
     * Background of the title bar's right button.
     * @return
     */
    int getTitlebarRightBtnBg();

    /**
     * Background of the organization screen's left tab (the organization).
     * @return
     */
    int getOrganStruTabLeftBg();

    /**
     * Background of the organization screen's right tab (everyone).
     * @return
     */
    int getOrganStruTabRightBg();

    /**
     * 获取文本颜色
     * @return
     */
    int getTextColor();

    /**
     * 获取通用的底部栏删除按钮背景
     * @return
     */
    int getCommonBottomDelBtnSelector();

    /**
     * 获取通用底部栏末页按钮背景
     * @return
     */
    int getCommonBottomEndBtnSelector();

    /**
     * 获取通用底部栏首页按钮背景
     * @return
     */
    int getCommonBottomFirstBtnSelector();

    /**
     * 获取通用底部栏下一个按钮背景
     * @return
     */
    int getCommonBottomNextBtnSelector();

    /**
     * 获取通用底部栏前一个按钮背景
     * @return
     */
    int getCommonBottomPrevBtnSelector();

    /**
     * 获取接收人按钮背景
     * @return
     */
    int getReceiverBtnBg();

    /**
     * 获取聊天对话框背景颜色
     * @return
     */
    int getChatMsgPopBgColor();

    /**
     * 获取聊天按住说话按钮样式
     * @return
     */
    int getChatRecordBtnSelector();

    /**
     * 获取聊天发送按钮样式
     * @return
     */
    int getChatSendBtnSelector();

    /**
     * 获取聊天工具栏按钮样式
     * @return
     */
    int getChatToolbarBtnSelector();

    /**
     * 获取选择人复选框背景
     * @return
     */
    int getChoosePersonCheckBoxBg();

    /**
     * 获取 OA 的 BG
     * @return
     */
    int getOACastBg();

    /**
     * 获取多人聊天的 BG
     * @return
     */
    int getMuliChatBg();

    /**
     * 获取群聊 BG
     * @return
     */
    int getGroupChatBg();

    /**
     * 获取系统 BG
     * @return
     */
    int getSystemBg();

    /**
     * 获取邮件 BG
     * @return
     */
    int getMailBg();

    /**
     * 获取刷新控件的 BG
     * @return
     */
    int getRefreshBarBg();

    /**
     * 获取组织结构员工控件 BG
     * @return
     */
    int getOrganListPersonBg();

    /**
     * 获取组织结构部门控件 BG
     * @return
     */
    int getOrganListGroupBg();

    /**
     * 获取聊天中无提示文本颜色
     * @return
     */
    int getChatTextNoTipTextColor();

    /**
     * 获取通知控件 BG
     * @return
     */
    int getBroadCastBg();

    /**
     * 替换选择照片按钮
     * @return
     */
    int getChatToolbarImageBtnBg();

    /**
     * 替换照相按钮
     * @return
     */
    int getChatToolbarPhotoBtnBg();

    /**
     * 替换语音按钮
     * @return
     */
    int getChatToolbarVoipBtnBg();

    /**
     * 替换视频按钮
     * @return
     */
    int getChatToolbarVideoBtnBg();

    /**
     * 替换传文件按钮
     * @return
     */
    int getChatToolbarFileBtnBg();

    /**
     * 替换发位置按钮
     * @return
     */
    int getChatToolbarLocationBtnBg();

    /**
     * 替换表情按钮
     * @return
     */
    int getChatToolbarFaceBtnBg();

    /**
     * 替换涂鸦按钮
     * @return
     */
    int getChatToolbarScrawlBtnBg();

    /**
     * 替换字体颜色选择器
     * @return
     */
    int getChatToolbarFontBg();

    /**
     * 获取聊天中的名片按钮
     * @return
     */
    int getChatToolbarFriendCardBtnBg();

    /**
     * 获取聊天中按住说话按钮默认状态
     * @return
     */
    int getChatPressRecordBtnDefalutSelector();

    /**
     * 获取聊天中按住说话按钮按下状态
     * @return
     */
    int getChatPressRecordBtnPressSelector();

    /**
     * 获取聊天背景选择按钮背景
     * @return
     */
    int getChatBgChooseBtnBg();

    /**
     * 获取聊天输入框发送按钮背景
     * @return
     */
    int getChatSendBtnBg();

    /**
     * 获取聊天左侧消息项背景
     * @return
     */
    int getChatLeftItemBg();

    /**
     * 获取关于我们界面logo背景
     * @return
     */
    int getAboutLogoBg();

    /**
     * 获取扫一扫界面底部工具栏背景色
     * @return
     */
    int getZxingBottombarBg();

    /**
     * 获取扫一扫界面手电筒按钮背景
     * @return
     */
    int getZxingLightOnBtnBg();

    /**
     * 获取扫一扫结果界面分享按钮背景
     * @return
     */
    int getQRCodeResultShareBtnBg();

    /**
     * 获取发现界面查询按钮
     * @return
     */
    int getFindSearchBtnBg();

    /**
     * 获取聊天表情界面总体背景
     * @return
     */
    int getChatFaceBg();

    /**
     * 获取聊天表情界面分隔线颜色
     * @return
     */
    int getChatFaceLineBg();

    /**
     * 获取聊天表情界面底部btn背景
     * @return
     */
    int getChatFaceBottomBtnBg();

    /**
     * 获取聊天表情界面底部背景布局
     * @return
     */
    int getChatFaceBottomBtnLayout();

    /**
     * 获取聊天表情界面点击表情背景
     * @return
     */
    int getChatFaceClickSelector();

    /**
     * 获取聊天表情界面删除按钮背景
     * @return
     */
    int getChatFaceDeleteBtnBg();

    /**
     * 获取聊天表情界面翻页指示条按钮背景
     * @return
     */
    int getChatFacePageBtnBg();

    /**
     * 获取自定义表情管理页面添加按钮背景
     * @return
     */
    int getCustomFaceManagerAddBtnBg();

    /**
     * 获取自定义表情管理页面添加按钮文本色
     * @return
     */
    int getCustomFaceManagerAddTextColor();

    /**
     * 获取聊天中自定义表情管理按钮背景
     * @return
     */
    int getChatCustomFaceManagerBtnBg();

    /**
     *  获取自定义表情浏览页面背景
     * @return
     */
    int getCustomFacePreviewBg();

    /**
     * 获取 动态 消息项 点赞图标背景
     * @return
     */
    int getFeedCommentPraiseIconBg();

    /**
     * 获取 动态 消息项 点赞大图标背景
     * @return
     */
    int getFeedCommentPraiseIconBigBg();

    /**
     * 获取 动态 消息项 点赞图标
     * @return
     */
    int getFeedCommentPraiseIconIv();

    /**
     * 获取 动态 消息项 点赞大图标
     * @return
     */
    int getFeedCommentPraiseIconBigIv();

    /**
     * 获取 动态 消息项  评论图标背景
     * @return
     */
    int getFeedCommentTextIconBg();

    /**
     * 获取 动态 消息项  评论大图标背景
     * @return
     */
    int getFeedCommentTextIconBigBg();

    /**
     * 获取 动态详情底部文本颜色
     * @return
     */
    int getFeedDetailBottomTextColor();

    /**
     * 获取 动态转发图标
     * @return
     */
    int getFeedTransportIconBg();

    /**
     * 获取 评论@按钮背景
     * @return
     */
    int getCommentAtBottomBtnBg();

    /**
     * 获取 评论表情按钮背景
     * @return
     */
    int getCommentFaceBottomBtnBg();

    /**
     * 获取 发动态界面@按钮背景
     * @return
     */
    int getPublishFeedChooseAtBtnBg();

    /**
     * 获取 发动态界面图片选择按钮背景
     * @return
     */
    int getPublishFeedChoosePicBtnBg();

    /**
     * 获取 发动态界面表情选择按钮背景
     * @return
     */
    int getPublishFeedChooseFaceBtnBg();

    /**
     * 获取 发动态界面拍照按钮背景
     * @return
     */
    int getPublishFeedTakePhotoBtnBg();

    /**
     * 获取 全部删除按钮背景
     * @return
     */
    int getDelAllBtnBg();

    /**
     * 获取选择头像底部背景颜色
     * @return
     */
    int getChooseHeadBgColor();

    /**
     * 获取系统表情浏览背景
     * @return
     */
    int getSysFacePreviewBg();
    /**
     * 获取 自定义群聊编辑按钮背景
     * @return
     */
    int getGroupManagerEditBtnBg();

    /**
     * 消息管理页面checkbox背景
     * @return
     */
    int getMsgManagerChbBg();

    /**
     * 获取涂鸦画笔图标背景
     * @return
     */
    int getScrawlBrushIconBg();

    /**
     * 获取涂鸦清屏图标背景
     * @return
     */
    int getScrawlClearIconBg();

    /**
     * 获取涂鸦橡皮图标背景
     * @return
     */
    int getScrawlEraserIconBg();

    /**
     * 获取涂鸦画板图标背景
     * @return
     */
    int getScrawlPalletIconBg();

    /**
     * 获取涂鸦插图图标背景
     * @return
     */
    int getScrawlPhotoIconBg();

    /**
     * 获取涂鸦撤销图标背景
     * @return
     */
    int getScrawlUndoIconBg();

    /**
     * 获取 广播底部栏背景
     * @return
     */
    int getBroadCastBottombarBg();

    /**
     * 获取 组织结构选择按钮背景
     * @return
     */
    int getMainBottomOrgstrBtnSelector();

    /**
     * 获取 部门选择按钮背景
     * @return
     */
    int getMainBottomDepartBtnSelector();

    /**
     * 获取 常用联系人选择按钮背景
     * @return
     */
    int getMainBottomFriendlySelector();

    /**
     * 获取 我部门选择按钮背景
     * @return
     */
    int getMainBottomMyDepartBtnSelector();

    /**
     * 获取 自定义组选择按钮背景
     * @return
     */
    int getMainBottomCustomBtnSelector();

    /**
     * 获取 最近联系人选择按钮背景
     * @return
     */
    int getMainBottomRecentlySelector();

    /**
     * 获取 会话按钮背景
     * @return
     */
    int getMainBottomConverBtnSelector();

    /**
     * 获取 更多按钮背景
     * @return
     */
    int getMainBottomMoreBtnSelector();
}
