package com.evsalor.pancam.customer.stream;

/**
 * Stabilization of a running stream.
 */
public interface ICatchIStreamStablization {
}
