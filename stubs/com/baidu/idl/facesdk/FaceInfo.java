package com.baidu.idl.facesdk;

/** Stand-in for Baidu's face result. */
public class FaceInfo {
    /** Face box. */
    public int left, top, width, height;
    /**
     * Landmarks as x, y pairs: 0 left eye, 1 right eye, 2 nose tip, 3 left mouth corner,
     * 4 right mouth corner, 5 chin, 6 forehead; CDNN adds contour points after these.
     */
    public int[] landmarks;
}
