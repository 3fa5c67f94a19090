package com.jalsalio.pinghua.server;

/**
 * Server stand-in, personal centre (centres, friends, messages, incomes, withdrawals, promotion, rankings).
 */
public class PersonalApi {

	PersonalApi(PinghuaServer s) {
	}
}
