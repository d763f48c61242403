package com.dalnotix.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link VideoUriHelper} is used to parse the custom M3U video URL scheme.
 * The custom video URL scheme is used to differentiate between encoded videos requested by
 * path, and direct video URLs.
 */
public class VideoUriHelper {

    public static final VideoUriHelper instance = new VideoUriHelper();
	public static final Pattern videoUrlRegEx = Pattern
			.compile("x-s9-video:\\/\\/\\/([0-9\\.A-Za-z_ ]+?)\\/([0-9\\.A-Za-z_ ]+?)\\/video\\.m3u8");

    public static class VideoSource {
        public final URI directVideoUri;
        public final String videoRequestPath;

        public VideoSource(URI directVideoUri) {
            this.directVideoUri = directVideoUri;
            this.videoRequestPath = null;
        }
        public VideoSource(String videoRequestPath) {
            this.directVideoUri = null;
            this.videoRequestPath = videoRequestPath;
        }
    }

	/**
	 * Converts a video source string to a request path or a direct video URI.
	 */
	public static VideoSource videoSrcToUri(String videoSrc) {
		// A null videoSrc throws NullPointerException from the matcher.
		Matcher matcher = videoUrlRegEx.matcher(videoSrc);
		if (matcher.matches()) {
			String groupId = matcher.group(1);
			// Both groups are required, so on a match they are non-null. Trimming drops the spaces
			// the pattern allows, e.g. " abc " becomes "abc".
			String groupIdTrimmed = groupId != null ? groupId.trim() : null;
			String groupIndex = matcher.group(2);
			String groupIndexTrimmed = groupIndex != null ? groupIndex.trim() : null;
			String videoRequestPath = "/encodedvideos/" + groupIdTrimmed + "/" + groupIndexTrimmed;
			return new VideoSource(videoRequestPath);
		} else if (videoSrc.startsWith("x-s9-video:")) {
			throw new IllegalArgumentException("Invalid video url format: " + videoSrc);
		} else {
			// it's possibly a regular http url
			try {
				// Any string that URI accepts, relative ones included, becomes a direct video URI.
				return new VideoSource(new URI(videoSrc));
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("Invalid video url format: " + videoSrc, e);
			}
		}
	}

}
