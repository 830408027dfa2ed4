package com.lannotix.wificam.customer.type;

/**
 * What a preview stream is asked for: its command-line form and video size (-1 when not given).
 */
public interface ICatchStreamParam {
    String getCmdLineParam();

    int getVideoWidth();

    int getVideoHeight();
}
