/*
 * PopupWindow subclass that adds nothing to the platform popup behaviour.
 */
package com.ixvitro.bossmailQNew.custom.popwin;

import android.widget.PopupWindow;

public class CenterPopwin extends PopupWindow{
}
