/*
 * Holds the active ISkin. The lazily created single instance builds a skin from SystemSetting's
 * skinSet, and changeToOtherSkin must be called again to pick up a changed skinSet.
 */
package com.ixvitro.bossmailQNew.skin;

import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

public class SkinManager {
    private static SkinManager instance;
    private ISkin iSkin;

    public SkinManager() {
        changeToOtherSkin();
    }

    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /**
     * 更换皮肤
     */
    public void changeToOtherSkin() {
        // If skinSet matches no case, iSkin keeps its old value, which is null on the first build.
        switch (SystemSetting.getInstance().skinSet) {
            case SystemSetting.SKIN_DEFAULT:
                iSkin = new DefaultSkin();
                break;
            case SystemSetting.SKIN_GREEN:
                iSkin = new GreenSkin();
                break;
            case SystemSetting.SKIN_PINK:
                iSkin = new PinkSkin();
                break;
        }
    }

    public ISkin getiSkin() {
        return iSkin;
    }
}
