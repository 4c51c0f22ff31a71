/*
 * Finds the outermost bytes above 200 in the first width*height bytes and returns null if there
 * are none. Otherwise it maps fixed box fractions to 7 landmarks, or 13 for CDNN.
 */
package com.baidu.idl.facesdk;

/** Stand-in for Baidu's native face SDK: one face, the box of pixels brighter than 200. */
public class FaceSDK {
    public enum AlignMethodType { SDM_7PTS, CDNN }

    /** x, y fractions of the box: FaceInfo's 7 points, then CDNN's contour. */
    private static final float[] POINTS = {.3f, .4f, .7f, .4f, .5f, .6f, .35f, .8f, .65f, .8f, .5f, 1, .5f, 0,
            0, .4f, .05f, .7f, .25f, .92f, .75f, .92f, .95f, .7f, 1, .4f};

    public static FaceInfo[] detect(byte[] image, int width, int height, AlignMethodType type) {
        int left = width, top = height, right = -1, bottom = -1;
        for (int i = 0; i < width * height; i++) {
            if ((image[i] & 0xff) > 200) {
                left = Math.min(left, i % width);
                right = Math.max(right, i % width);
                top = Math.min(top, i / width);
                bottom = i / width;
            }
        }
        if (right < 0) {
            return null;
        }
        FaceInfo face = new FaceInfo();
        face.left = left;
        face.top = top;
        face.width = right - left + 1;
        face.height = bottom - top + 1;
        face.landmarks = new int[type == AlignMethodType.CDNN ? POINTS.length : 14];
        for (int i = 0; i < face.landmarks.length; i++) {
            face.landmarks[i] = Math.round(i % 2 == 0 ? left + POINTS[i] * face.width : top + POINTS[i] * face.height);
        }
        return new FaceInfo[]{face};
    }
}
