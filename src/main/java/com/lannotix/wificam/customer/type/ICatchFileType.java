/*
 * Int constants for file kinds; the single-bit values 1, 2, 4 and 8 can be OR-ed together, and
 * 0xFF sets every low bit.
 */
package com.lannotix.wificam.customer.type;

/**
 * Kinds of file on the camera's card.
 */
public class ICatchFileType {
	public static final int ICH_TYPE_UNKNOWN = 0x00;
	public static final int ICH_TYPE_IMAGE = 0x01;
	public static final int ICH_TYPE_VIDEO = 0x02;
	public static final int ICH_TYPE_AUDIO = 0x04;
	public static final int ICH_TYPE_TEXT = 0x08;
	public static final int ICH_TYPE_ALL = 0xFF;
}
