package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API response; there is no network, so it holds nothing.
 */
public class GraphResponse {
}
