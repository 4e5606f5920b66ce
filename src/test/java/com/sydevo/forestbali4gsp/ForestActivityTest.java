package com.sydevo.forestbali4gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import com.mivivo.platform.PatiFriends;
import com.mivivo.platform.PatiService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.EditTextEx;
import org.junit.Test;

public class ForestActivityTest extends AppTest
{
	@Test
	public void launchBringsUpViewsSdkAndLaunchInfo()
	{
		Intent intent = launcherIntent().setData(Uri.parse("forest://open?x=1")).putExtra("notificationContent", "{\"msg\":\"hi\"}");
		launch(intent);

		assertTrue(activity.findViewById(R.id.test_demo_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(activity.findViewById(R.id.textField) instanceof EditTextEx);
		assertSame(activity, PatiFriends.getInstance().getMainActivity());
		assertNotNull(activity.getGoogleApiClient());
		assertTrue(PatiService.getIsMainActivityForeground());
		assertTrue(logs("Pati").contains("setLaunchInfo(forest://open?x=1, {\"msg\":\"hi\"})"));

		controller.newIntent(new Intent(intent).setData(Uri.parse("forest://other")).putExtra("notificationContent", "n2"));
		assertTrue(logs("Pati").contains("setLaunchInfo(forest://other, n2)"));

		controller.pause().stop();
		assertFalse(PatiService.getIsMainActivityForeground());
		controller.destroy();
		assertTrue(logs("Cocos2dxActivity").contains("stopAllEffects()"));
	}
}
