package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer; a share that succeeds answers with a Result.
 */
public interface Sharer {
	final class Result {
	}
}
