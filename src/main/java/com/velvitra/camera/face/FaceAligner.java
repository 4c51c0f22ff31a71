/*
 * Wraps the face SDK's detection with one alignment method fixed at construction: CDNN through the
 * public constructor, or any type through create. alignFaces passes the image bytes and size
 * straight to FaceSDK.detect and returns its FaceInfo array.
 */
package com.velvitra.camera.face;

import android.content.Context;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;

public class FaceAligner {
    private final FaceSDK.AlignMethodType type;

    public FaceAligner(Context context) {
        this(FaceSDK.AlignMethodType.CDNN);
    }

    private FaceAligner(FaceSDK.AlignMethodType type) {
        this.type = type;
    }

    public static FaceAligner create(Context context, FaceSDK.AlignMethodType type) {
        return new FaceAligner(type);
    }

    public FaceInfo[] alignFaces(byte[] image, int width, int height) {
        return FaceSDK.detect(image, width, height, type);
    }
}
