// Stand-in for the FFmpeg Android library's FFmpegNotSupportedException: declared by
// FFmpeg.loadBinary; the stand-in reports a missing ffmpeg through onFailure instead.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
