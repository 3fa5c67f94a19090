package com.jalsalio.pinghua.server;

/**
 * Server stand-in, orders and payments (orderService/..., wxpayService/..., ailpayService/...).
 */
public class OrderApi {

	OrderApi(PinghuaServer s) {
	}
}
