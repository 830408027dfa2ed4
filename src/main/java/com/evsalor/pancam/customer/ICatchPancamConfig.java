package com.evsalor.pancam.customer;

import com.evsalor.pancam.core.jni.JPancamConfig;
import com.evsalor.pancam.customer.decoder.ICatchIStreamAudioDecoder;
import com.evsalor.pancam.customer.decoder.ICatchIStreamVideoDecoder;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;

/**
 * Process-wide configuration singleton. Every setter writes straight into native state, and
 * nothing here is scoped to a session, so a change affects every session in the process.
 */
public class ICatchPancamConfig {

    private ICatchPancamConfig() {
    }

    /**
     * Built eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static ICatchPancamConfig instance = new ICatchPancamConfig();
    public static ICatchPancamConfig getInstance(){
        return instance;
    }

    /*
     * Disable dumping the transport stream to file.
     *
     * @param disable : "false" to enable, "true" to disable.
     * @return "true" or "false"
     */
    public boolean disableDumpTransportStream(boolean disable) {
        // This and enableDumpTransportStream both write native dump state. Whichever is called
        // last decides whether the dump is on.
        return JPancamConfig.disableDumpTransportStream_Jni(disable);
    }

    /*
     * Enable dumping the transport stream to file.
     *
     * @param enable : "false" to disable, "true" to enable.
     * @param path   : dump file path
     * @return "true" or "false"
     */
    public boolean enableDumpTransportStream(boolean enable, String path) {
        return JPancamConfig.enableDumpTransportStream_Jni(enable, path);
    }

    /**
     * Obtain whether the extension header check is enabled.
     *
     * @return "false" to disable, "true" to enable.
     */
    public boolean getExtHeadCheck() {
        return JPancamConfig.getExtHeadCheck_jni();
    }

    /*
     * Get preview cache time.
     *
     * @return time length of preview cache
     */
    public int getPreviewCacheTime() {
        return JPancamConfig.getPreviewCacheTime_Jni();
    }

    /**
     * Setting an audio decoder is not supported yet.
     * @param decoder audio decoder
     * @throws IchNotSupportedException always
     */
    public void setAudioDecoder(ICatchIStreamAudioDecoder decoder) throws IchNotSupportedException {
        // Always throws, whatever decoder is passed, including null. Callers must handle the
        // exception.
        throw new IchNotSupportedException("This API currently supported by SDK, will coming soon.");
    }

    /**
     * Sets extension header check
     * @param check "true" to enable the check
     */
    public void setExtHeadCheck(boolean check) {
        JPancamConfig.setExtHeadCheck_Jni(check);
    }

    /*
     * Sets the codec and format for the output bitmap object.
     *
     * @param codecType output codec type
     * @param streamType output stream type
     * @return "true" or "false"
     */
    public boolean setOutputCodec(int codecType, int streamType) {
        // Both arguments go straight to native code as raw ints, and no range check is done on
        // this side.
        return JPancamConfig.setOutputCodec_Jni(codecType, streamType);
    }

    /*
     * Set preview cache param.
     *
     * @param cacheTime cache time
     * @param cacheSize cache size
     * @return "true" or "false"
     */
    public boolean setPreviewCacheParam(int cacheTime, int cacheSize) {
        return JPancamConfig.setPreviewCacheParam_Jni(cacheSize, cacheTime);
    }

    /*
     * Set whether to use SDK's software decoder or  mobile's hardware decoder.
     *
     * @param enable "false" to disable, "true" to enable.
     * @return "true" or "false"
     */
    public boolean setSoftwareDecoder(boolean enable) {
        return JPancamConfig.setSoftwareDecoder_Jni(enable);
    }

    /**
     * Setting a video decoder is not supported yet.
     * @param decoder video decoder
     * @throws IchNotSupportedException always
     */
    public void setVideoDecoder(ICatchIStreamVideoDecoder decoder) throws IchNotSupportedException {
        // Always throws, like setAudioDecoder, regardless of the argument.
        throw new IchNotSupportedException("This API currently supported by SDK, will coming soon.");
    }

}
