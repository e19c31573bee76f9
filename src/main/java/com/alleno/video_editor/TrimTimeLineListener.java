/*
 * Declares a getter and a setter for one float value named current.
 */
package com.alleno.video_editor;

public interface TrimTimeLineListener {
    float getCurrent();

    void changeCurrent(float current);
}
