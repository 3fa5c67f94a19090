package com.tencent.connect.auth;

/**
 * Stand-in for the QQ connect SDK (not served here): a session token; never valid here.
 */
public class QQToken {
}
