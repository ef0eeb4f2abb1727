package com.garlenix.tumblrfavs.utils;

/**
 * Holder type of PostInfoLoader's request builder field; nothing calls into it.
 */
public class JumblrRequestBuilder {
}
