package com.evsalor.pancam.customer;

/**
 * Common type of the renderable streams (preview, video playback).
 */
public interface ICatchIPancamRender {
}
