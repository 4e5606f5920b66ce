package com.mivivo.platform;

import android.content.Context;

/**
 * IGAWorks 에 쓸 컨텍스트를 기억한다. ForestActivity 가 시작할 때 설정한다.
 */
public class IgawHelper
{
	private static Context msContext;

	public static void setContext(Context context)
	{
		msContext = context;
	}
}
