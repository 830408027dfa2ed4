/*
 * Operations on a running stream, each answering a boolean: audio on or off, snapshots into a
 * DataBuffer, movie recording start and stop with or without audio, and choosing an output size
 * from getSupportedImageSize.
 */
package com.evsalor.pancam.customer.stream;

import java.util.List;

import app.camera.data.DataBuffer;
import app.camera.data.ImageSize;

/**
 * Control of a running stream: audio, snapshots, recording and image size.
 */
public interface ICatchIStreamControl {
    boolean addMovieRecordInfo(String info);

    boolean disableAudio();

    boolean enableAudio();

    List<ImageSize> getSupportedImageSize();

    boolean setImageSize(ImageSize out);

    boolean snapImage(DataBuffer in, int origin);

    boolean snapImage(DataBuffer in, boolean saveInFile, int origin);

    boolean startMovieRecord(String fileName, boolean containAudio);

    boolean startMovieRecord(String fileName, boolean containAudio, boolean splitFilesAtUserlevel);

    boolean stopMovieRecord();
}
