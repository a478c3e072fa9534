// Stand-in for MediaPlayer-Extended's MediaSource: what a playable source is.
package net.protyposis.android.mediaplayer;

/**
 * This interface declares nothing, while the library's MediaSource gives the video and audio
 * extractors.
 */
public interface MediaSource {
}
