/*
 * Result of a push request, with no members beyond those it inherits from BaseNetworkResult.
 */
package com.zenrodor.core.net.model;

public class LxPushResult extends BaseNetworkResult {
}
