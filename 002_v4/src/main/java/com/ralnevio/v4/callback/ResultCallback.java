/*
 * Defines the callback that receives a request's outcome: an AdResponse on success, or a
 * PBException on failure.
 */
package com.ralnevio.v4.callback;

import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdResponse;

public interface ResultCallback {
	public void onSuccess(AdResponse adInfo);
	public void onFailure(PBException e);
}
