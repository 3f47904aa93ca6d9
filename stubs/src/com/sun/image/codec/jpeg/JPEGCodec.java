/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, removed from the JDK: only what
 * fenlenor.plot.JPlot.saveJpeg calls, written on javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {
    /**
     * Parameters of quality 0.75 for any image.
     */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam();
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out, JPEGEncodeParam param) {
        return new JPEGImageEncoder(out, param);
    }
}
