package com.ralnevio.response;

/**
 * An ad request's response, as ResultCallback.onSuccess receives it.
 */
public class AdResponse {
}
