package com.evsalor.pancam.customer.decoder;

/**
 * A decoder an application could hand to the SDK (ICatchPancamConfig refuses it for now).
 */
public interface ICatchIStreamAudioDecoder {
}
