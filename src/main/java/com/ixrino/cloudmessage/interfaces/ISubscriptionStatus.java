package com.ixrino.cloudmessage.interfaces;

import java.util.Map;

/**
 * Receives the subscription status per member id (Constants.UserSubscriptionStatus values).
 */
public interface ISubscriptionStatus {
	void updateUserStatus(Map<String, Integer> statusMap);
}
