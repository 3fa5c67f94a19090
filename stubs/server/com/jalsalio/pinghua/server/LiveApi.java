package com.jalsalio.pinghua.server;

/**
 * Server stand-in, live and recorded video (neteaseVCloudServices/...).
 */
public class LiveApi {

	LiveApi(PinghuaServer s) {
	}
}
