package com.ralnevio.exception;

/**
 * An ad request's failure, as ResultCallback.onFailure receives it.
 */
public class PBException extends Exception {
}
