/*
 * Reads video samples from a media file, opened by name, through Android's MediaExtractor. init
 * opens the source and selects the first video track. After that, getFrame copies one sample per
 * call into a VrMediaFrame until the extractor runs dry, and frameAvailable reports whether that
 * end has been reached. getMediaFormat reads the selected track's format from the same extractor,
 * while getStreamingLength opens a separate MediaMetadataRetriever on the name. release frees the
 * extractor and must come before init can succeed again.
 */
package com.evsalor.pancam.core.util.streaming.provider;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.streaming.VrMediaFrame;

import java.io.IOException;

public class VrMediaSourceProviderLocalH264 implements VrMediaSourceProvider {

    /**
     * Non-null only between a successful init and release; init and getMediaFormat use it to tell
     * whether the source is open.
     */
    private MediaExtractor extractor;
    private String name;
    private int trackIndex;
    /**
     * Set once the extractor returns no data, or on release; frameAvailable is its inverse, and
     * only a successful init clears it again.
     */
    private boolean inputEOS;

    public VrMediaSourceProviderLocalH264(String name) {
        this.name = name;
        this.extractor = null;
        this.inputEOS = false;
        this.trackIndex = -1;
    }

    /**
     * Selects the video track, if any.
     *
     * @return the track index, or -1 if no video track is found.
     */
    private static int selectTrack(MediaExtractor extractor) {
        // Select the first video track we find, ignore the rest.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Only the MIME prefix is checked, so any video codec is accepted, and when a file has
            // two video tracks the lower index wins.
            if (mime.startsWith("video/")) {
                VrLogger.logI("__h264_decoder__", "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean frameAvailable() {
        return !this.inputEOS;
    }

    @Override
    public boolean getFrame(ICatchFrameBuffer buffer) {
        // This source fills only VrMediaFrame objects, so the buffer form always reports no frame.
        return false;
    }

    @Override
    public boolean getFrame(VrMediaFrame frame) {
        if (inputEOS) {
            VrLogger.logI("__frame_trace__", "input eos, no more frames available");
            return false;
        }
        // The sample is written from offset 0 of the frame's buffer; MediaExtractor returns -1
        // once no samples remain on the selected track.
        int sampleSize = this.extractor.readSampleData(frame.getFrame(), 0);
        // A size of zero or below ends the stream for good: the size is still stored in the frame,
        // the time is zeroed, and later calls return false without touching the extractor.
        if (sampleSize <= 0) {
            frame.setFrameSize(sampleSize);
            frame.setFrameTime(0);
            this.inputEOS = true;
            VrLogger.logI("__frame_trace__", "extract 0 data, may be failed.");
            return false;
        } else {
            frame.setFrameSize(sampleSize);
            // The time, in microseconds, must be read before advance, which moves the extractor on
            // to the next sample.
            long currentTimeStamp = this.extractor.getSampleTime();
            frame.setFrameTime(currentTimeStamp);
            this.extractor.advance();
            VrLogger.logI("__frame_trace__", "extract " + sampleSize + " data, presentation: "
                    + currentTimeStamp);
            return true;
        }
    }

    @Override
    public MediaFormat getMediaFormat() {
        // Before init, or after release or a failed init, there is no extractor and so no format.
        if (this.extractor == null) {
            VrLogger.logI("__h264_decoder", "This module not init, no media format found.");
            return null;
        }
        return this.extractor.getTrackFormat(this.trackIndex);
    }

    @Override
    public double getStreamingLength() {
        // Stays 0 if the file cannot be read or the duration is missing or not a number, so any
        // failure returns 0.
        double streamingLength = 0;
        VrLogger.logI("__h264_flow__", "streaming_length_0");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();// 跟帧数据,缩略图相关的类
        try {
            VrLogger.logI("__h264_flow__", "streaming_length_1, name: " + this.name);
            retriever.setDataSource(this.name);
            VrLogger.logI("__h264_flow__", "streaming_length_2");
            // The duration key gives milliseconds as text; the width and height read below are
            // only logged.
            String Duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // 视频宽度
            String higth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 视频高度
            VrLogger.logI("__h264_flow__", "streaming_length_3");
            VrLogger.logE("__h264_decoder__", "video W, " + width);
            VrLogger.logE("__h264_decoder__", "video H, " + higth);
            VrLogger.logE("__h264_decoder__", "video D, " + Duration);
            streamingLength = Double.parseDouble(Duration);
        } catch (Exception e) {
            VrLogger.logE("__h264_decoder__", "Failed to get video length, " + e.getMessage());
        } finally {
            // The retriever is released on every path, including after a parse failure.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); } // throws since API 29
        }
        // Milliseconds to seconds, e.g. a duration of "12345" gives 12.345.
        return (streamingLength / 1000);
    }

    @Override
    public boolean init() {
        // A second init without release is refused, so an open extractor is never dropped
        // unreleased.
        if (this.extractor != null) {
            VrLogger.logI("__h264_decoder__", "already inited, maybe you forget to call release.");
            return false;
        }
        VrLogger.logI("__h264_flow__", "init_1, name: " + this.name);
        this.extractor = new MediaExtractor();
        try {
            this.extractor.setDataSource(this.name);
        } catch (IOException e) {
            e.printStackTrace();
            // release clears the extractor field, so a later init can try again.
            this.release();
            return false;
        }

        VrLogger.logI("__flow__", "startDecoder 1");
        // selectTrack restricts readSampleData to this track; with no track selected the extractor
        // yields no samples.
        this.trackIndex = selectTrack(this.extractor);
        if (this.trackIndex < 0) {
            VrLogger.logI("__h264_decoder__", "No video track found in false");
            this.release();
            return false;
        } else {
            // Resets the end-of-stream flag left by an earlier release, so frames flow again after
            // a re-init.
            this.inputEOS = false;
            extractor.selectTrack(this.trackIndex);
        }
        return true;
    }

    @Override
    public boolean release() {
        if (this.extractor == null) {
            VrLogger.logI("__h264_decoder", "This module not init, no need to release.");
        } else {
            // Marking end of stream here makes frameAvailable false after release; the method
            // returns true even when nothing was open.
            this.inputEOS = true;
            this.extractor.release();
            this.extractor = null;
        }
        return true;
    }
}
