/*
 * Maps a SingleChat to the chat item class that renders it, keyed on chatType, with tip messages
 * handled first whatever their type. A second mapping serves search results, where only text and
 * tip items are produced and several media types yield null.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatItemViewFactory {
    private static ChatItemViewFactory factory;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static ChatItemViewFactory getInstance() {
        if (factory == null) {
            factory = new ChatItemViewFactory();
        }
        return factory;
    }

    public IChatItem createChatItemView(SingleChat chatMessage,
                                        boolean isBQDateLink) {
        // isTipMsg takes precedence over chatType, so a tip message always becomes a ChatTipText.
        if (chatMessage.isTipMsg)
            return new ChatTipText(chatMessage, isBQDateLink);

        AbsChatItem chatItem;
        // Types 1 and 5 both give an image item, and any unlisted value, say 3, falls back to a
        // text item; type 9 ignores isBQDateLink.
        switch (chatMessage.chatType) {
            case 0:
                chatItem = new ChatTextItem(chatMessage, isBQDateLink);
                break;
            case 1:
            case 5:
                chatItem = new ChatImageItem(chatMessage, isBQDateLink);
                break;
            case 4:
                chatItem = new ChatFileItem(chatMessage, isBQDateLink);
                break;
            case 2:
                chatItem = new ChatAudioItem(chatMessage, isBQDateLink);
                break;
            case 6:
                chatItem = new ChatVoipItem(chatMessage, isBQDateLink);
                break;
            case 10:
                chatItem = new ChatVoipVideoItem(chatMessage, isBQDateLink);
                break;
            case 7:
                chatItem = new ChatFriendCardItem(chatMessage, isBQDateLink);
                break;
            case 8:
                chatItem = new ChatLocationItem(chatMessage, isBQDateLink);
                break;
            case 9:
                chatItem = new ChatSinglePicTextItem(chatMessage);
                break;
            default:
                chatItem = new ChatTextItem(chatMessage, isBQDateLink);
                break;
        }
        return chatItem;
    }

    public IChatItem createChatSearchItemView(SingleChat chatMessage) {
        if (chatMessage.isTipMsg)
            return new ChatTipText(chatMessage, false);
        // Types 1, 2, 4, 5, 7 and 8 return null, so callers must handle null; 6, 9, 10 and unknown
        // values become text items built with isBQDateLink false.
        switch (chatMessage.chatType) {
            case 0:
                return new ChatTextItem(chatMessage, false);

            case 1:
            case 4:
            case 2:
            case 7:
            case 8:
            case 5:
                return null;

            default:
                return new ChatTextItem(chatMessage, false);
        }
    }
}
