// Stand-in for ScalableVideoView's ScalableType (not served by any registry): the constants the
// app uses. FIT_XY: stretch the video to fill the view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    FIT_XY
}
