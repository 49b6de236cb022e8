// Stand-in for com.xiaopo.flying.sticker.DeleteIconEvent of the StickerView library (not served by
// the registry): releasing the icon removes the selected sticker.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
