// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: a GLSurfaceView made from the layout,
// with no renderer and so no GL thread; queued events run at once on the caller's thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private static final String TAG = "Cocos2dxGLSurfaceView";

	private EditText mTextField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusableInTouchMode(true);
	}

	public void setTextField(EditText textField)
	{
		mTextField = textField;
	}

	@Override
	public void queueEvent(Runnable r)
	{
		r.run();
	}

	@Override
	public void onResume()
	{
		Log.i(TAG, "onResume()");
	}

	@Override
	public void onPause()
	{
		Log.i(TAG, "onPause()");
	}

	public void handleKeyboardClosed()
	{
		Log.i(TAG, "handleKeyboardClosed()");
	}
}
