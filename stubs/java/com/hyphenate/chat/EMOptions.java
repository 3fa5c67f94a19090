package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK (not served here): options for EMClient.init; none are read
 * here.
 */
public class EMOptions {
}
