// Stand-in for Cast's MediaInfo: the content URL and stream type of media to play.
package com.google.android.gms.cast;

/**
 * Keeps only the content ID and stream type; Cast's MediaInfo also carries content type and
 * metadata.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_LIVE = 2;
    private final String contentId;
    private final int streamType;

    private MediaInfo(String contentId, int streamType) {
        this.contentId = contentId;
        this.streamType = streamType;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public static class Builder {
        private final String contentId;
        private int streamType;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(contentId, streamType);
        }
    }
}
