/*
 * Text field for the Cocos2d-x GL view. When Back, Enter or the IME Done action closes the soft
 * keyboard, it hides itself and hands focus back to the GL view. tryCloseKeyboard hides the field
 * and queues handleKeyboardClosed on the GL view. The key and editor-action hooks fall back to
 * default handling when it reports that the keyboard was not closed.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextEx extends EditText
{
	public EditTextEx (Context context)
	{
		super(context);
		// The context must be a Cocos2dxActivity, because tryCloseKeyboard casts it to one.
		mContext = context;
	}

	public EditTextEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public EditTextEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	private boolean tryCloseKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide request is always sent first; the keyboard is then taken as closed when the
		// request went out or the IME is active.
		if ((imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS) || imm.isActive()))
        {
            final Cocos2dxActivity activity = (Cocos2dxActivity)mContext;
            final Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView)activity.getGLSurfaceView();

            this.setVisibility(View.GONE);
            glView.requestFocus();

            // Queued on the GL view instead of called directly, so the handler runs on the
            // rendering thread.
            glView.queueEvent(new Runnable() {
                @Override
                public void run()
                {
                    glView.handleKeyboardClosed();
                }
            });
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || // IME Closer
			event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && tryCloseKeyboard())
		{
			return true;
		}

		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public void onEditorAction(int actionCode)
	{
		// For Done, super runs only when closing fails; every other action always reaches super.
		if ((actionCode != EditorInfo.IME_ACTION_DONE || 	// IME Closer
			 !tryCloseKeyboard()))
		{
			super.onEditorAction(actionCode);
		}
	}

	private Context mContext;
}
