package com.dravivia.icam.sportdv.app.utils;

import java.util.Comparator;

import app.media.Comment;

/**
 * Orders live comments by time, oldest first, so the live screens drop index 0 when their list is
 * full.
 */
public class ComparatorDate implements Comparator<Comment> {

	@Override
	public int compare(Comment a, Comment b) {
		// A comment whose time is null throws a NullPointerException.
		return a.getTime().compareTo(b.getTime());
	}
}
