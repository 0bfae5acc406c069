// Stand-in for the platform's designed icon (host platform API): an image control.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class IconAp extends ControlAp<Object> {

    public void setImageKey(String imageKey) {
        put("imageKey", imageKey);
    }

    public void setZIndex(int zIndex) {
        put("zIndex", zIndex);
    }

    public void setClickable(boolean clickable) {
        put("clickable", clickable);
    }

    public void setRadius(String radius) {
        put("radius", radius);
    }
}
