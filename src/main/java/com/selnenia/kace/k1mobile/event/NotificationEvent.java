/*
 * Immutable notification event: the constructor sets all six public final fields once, and readers
 * access them directly.
 */
package com.selnenia.kace.k1mobile.event;

/**
 * Notification.
 */
public class NotificationEvent
{
	public final long mQueryId;
	public final String mTitle;
	public final long mCount;
	public final long mOrgId;
	public final String mUserName;
	public final String mSerial;

	public NotificationEvent (long queryId, String title, long count, long orgId, String userName, String serial)
	{
		mQueryId = queryId;
		mTitle = title;
		mCount = count;
		mOrgId = orgId;
		mUserName = userName;
		mSerial = serial;
	}
}
