/*
 * Video record with an encodings map, project and stream names, a digest, thumbnails, a duration
 * and dimensions. Four constants name encodings: h264, hls and two webm qualities.
 */
package com.dalnotix.s9object;

import java.util.Map;

public class EncodedVideo
{
    public static final String ENCODING_H264 = "h264";
    public static final String ENCODING_HLS = "hls";
    public static final String ENCODING_WEBM_LOW = "webm_low";
    public static final String ENCODING_WEBM_HIGH = "webm_high";

    public Map<String,String> encodings;

    public String projectId;
    public String streamName;
    public String digest;
    public String[] thumbnails;
    public long duration;
    public int width;
    public int height;

}
