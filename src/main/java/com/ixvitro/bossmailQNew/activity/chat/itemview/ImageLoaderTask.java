/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

public class ImageLoaderTask {
}
