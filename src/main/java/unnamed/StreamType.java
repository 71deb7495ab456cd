/*
 * Kinds of stream; each constant's ordinal equals the number noted beside it, with reserved
 * constants filling the gaps.
 */
package unnamed;

public enum StreamType {
    NO_STREAM,
    RESERVED1,
    PHOTO_STREAM,    // 2
    VIDEO_STREAM,    // 3
    AUDIO_STREAM,    // 4
    IPTV_STREAM,     // 5
    RESERVED6,       // 6
    RESERVED7,       // 7
    RESERVED8,       // 8
    RESERVED9,       // 9
    LIVE_STREAM_HORIZONTAL,  // 10
    LIVE_STREAM_VERTICAL     // 11

}
