package com.evsalor.pancam.customer.stream;

/**
 * Publishing of a running preview stream.
 */
public interface ICatchIStreamPublish {
}
