/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, removed from the JDK: only what
 * fenlenor.plot.JPlot.saveJpeg calls, for the javax.imageio writer of JPEGImageEncoder.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
    float quality = 0.75f;

    JPEGEncodeParam() {
    }

    /**
     * quality from 0 (smallest file) to 1 (best image); forceBaseline needs nothing, as
     * javax.imageio writes baseline JPEG.
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
