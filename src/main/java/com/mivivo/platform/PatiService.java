package com.mivivo.platform;

/**
 * 메인 액티비티가 앞에 있는지를 기억한다. ForestActivity 가 onStart/onStop/onDestroy 에서 설정하고,
 * AlarmReceiver 와 PatiFriends 가 알림을 띄울지 정할 때 읽는다.
 */
public class PatiService
{
	private static boolean msIsMainActivityForeground = false;

	public static void setIsMainActivityForeground(boolean foreground)
	{
		msIsMainActivityForeground = foreground;
	}

	public static boolean getIsMainActivityForeground()
	{
		return msIsMainActivityForeground;
	}
}
