package com.ixvitro.bossmailQNew.activity.gestureimageview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片旋转结束的通知
 * Screens that show rotatable images register themselves; GestureImageView reports each finished
 * rotation to all of them.
 */
public class RomateOverCallback {

    private static RomateOverCallback instance;

    private final List<IRomateOverListener> listeners = new ArrayList<IRomateOverListener>();

    private RomateOverCallback() {
    }

    public static synchronized RomateOverCallback getInstance() {
        if (instance == null) {
            instance = new RomateOverCallback();
        }
        return instance;
    }

    /**
     * Registers the screen if it implements IRomateOverListener; a second registration is ignored.
     */
    public void addIRomateOverListener(Context context) {
        if (!(context instanceof IRomateOverListener)) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(context)) {
                listeners.add((IRomateOverListener) context);
            }
        }
    }

    public void removeIRomateOverListener(Context context) {
        synchronized (listeners) {
            listeners.remove(context);
        }
    }

    /**
     * @param type     the mode the image was shown with (see GestureImageView.setGalleryImageBitmap)
     * @param id       id of the picture
     * @param rotation the new rotation, 0, 90, 180 or 270
     */
    public void notifyRomateOver(int type, long id, int rotation) {
        List<IRomateOverListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<IRomateOverListener>(listeners);
        }
        for (IRomateOverListener l : copy) {
            l.notifyRomateOver(type, id, rotation);
        }
    }

    public interface IRomateOverListener {
        void notifyRomateOver(int type, long id, int rotation);
    }
}
