package com.sydevo.forestbali4gsp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivivo.platform.PatiFriendsInterfaceForCpp;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** 테스트 공통: 런처 인텐트로 ForestActivity 를 띄우고, 게임(네이티브)이 받은 값을 로그에서 읽는다. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected ActivityController<ForestActivity> controller;
	protected ForestActivity activity;
	protected ShadowActivity shadow;

	protected static Intent launcherIntent()
	{
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sydevo.forestbali4gsp");
	}

	protected void launch(Intent intent)
	{
		controller = Robolectric.buildActivity(ForestActivity.class, intent).setup();
		activity = controller.get();
		shadow = shadowOf(activity);
		// 게임이 하는 것처럼 콜백 포인터로 브리지를 만든다.
		new PatiFriendsInterfaceForCpp(77);
	}

	/** 다음에 결과를 기다리며 열린 화면에 결과를 돌려주고, 그 요청 인텐트를 돌려준다. */
	protected Intent answerNext(int resultCode, Intent data)
	{
		Intent request = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(request, resultCode, data);
		return request;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<String> logs(String tag)
	{
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			result.add(item.msg);
		return result;
	}

	/** 게임의 네이티브 콜백이 받은 마지막 호출, 예: "OnSendSMSResult(77, true)". */
	protected static String lastGameCall()
	{
		List<String> calls = logs("game");
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}
}
