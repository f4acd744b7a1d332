package com.ralnevio.v4.client;

/**
 * Broadcast actions the client listens for, and the version sent in each request.
 */
public class ServiceActions {
	public static String actionReadyToStop = "action.service.ready.to.stop";
	public static String actionRestartComplete = "action.service.restart.complete";
	public static int clientVersion = -54;
	/** Action of the host's ad service, bound in the host's own package. */
	public static String actionBindService = "action.service.bind";
}
