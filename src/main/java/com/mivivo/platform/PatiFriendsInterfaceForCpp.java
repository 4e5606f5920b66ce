/*
 * Bridges PatiFriendsInterface callbacks to native code. Each callback queues a Runnable on the
 * main activity's GLSurfaceView, which calls a static native method with the stored pointer on the
 * GL thread. Constructing an instance registers it with the PatiFriends singleton, and that
 * singleton and the surface view must both exist when a callback fires. Callers return at once,
 * and the native side runs later on the renderer thread.
 */
package com.mivivo.platform;

import android.opengl.GLSurfaceView;

import com.sydevo.forestbali4gsp.R;

public class PatiFriendsInterfaceForCpp implements PatiFriendsInterface 
{
	/**
	 * Opaque native handle from the constructor. It is passed back unchanged as the first argument
	 * of every native call, and Java never dereferences it.
	 */
	private long	mInterfaceObj;
	
	public PatiFriendsInterfaceForCpp(long cppCallbackPointer)
	{
		mInterfaceObj = cppCallbackPointer;
		// Registers this object with PatiFriends, so PatiFriends.getInstance() must already return
		// an instance when the constructor runs.
		PatiFriends.getInstance().setInterfaceObj(this);
	}
	
	private GLSurfaceView getView()
	{
		// Looked up on every callback rather than cached, so it always uses the main activity that
		// PatiFriends holds at that moment.
		return PatiFriends.getInstance().getMainActivity().findViewById(R.id.test_demo_gl_surfaceview);
	}

	/**
	 *  STATIC PART - To native methods
	 */
	// interface define.
    static private native void nativeOnSelectPhotoResult(long interfaceObj, boolean success);
    /**
     * Every native entry point is static and takes the handle explicitly, so the native side finds
     * its callback object through the pointer rather than the Java instance.
     */
    static private native void nativeOnSendSMSResult(long interfaceObj, boolean success);
    static private native void nativeOnSendMMSResult(long interfaceObj, boolean success);
    static private native void nativeOnRevGeoCodingResult(long interfaceObj, int regionCode, String address);
    static private native void nativeOnRemoteNotificationReceived( long interfaceObj, String content );
    static private native void nativeOnRequestPermissionResult( long interfaceObj, boolean success );
    static private native void nativeOnManagePermissionResult( long interfaceObj, boolean success );
    static private native void nativeOnGooglePlayConnected( long interfaceObj, boolean success, boolean reconnect );
    static private native void nativeOnFacebookAppInviteResult( long interfaceObj, int success, String data);


    /**
	 * Interface Implements
	 */
	
	// 사진선택, just select
	@Override
	public void onSelectPhotoResult(final boolean success) {
		// The parameter is final so the anonymous Runnable can capture it. queueEvent runs the
		// Runnable on the GL thread, so all native calls happen on the renderer's thread rather
		// than the caller's.
		getView().queueEvent(new Runnable() {
	        @Override
	        public void run() {
	            // GL 쓰레드에서 네이티브로 전달
	            nativeOnSelectPhotoResult(mInterfaceObj, success);
	        }
		});
	}
	
	// SMS전송 결과
	@Override
	public void onSendSMSResult(final boolean success) {
		getView().queueEvent(new Runnable() {
	        @Override
	        public void run() {
	            // GL 쓰레드에서 네이티브로 전달
	            nativeOnSendSMSResult(mInterfaceObj, success);
	        }
		});
	}
	
	// MMS전송 결과
	@Override
	public void onSendMMSResult(final boolean success) {
		getView().queueEvent(new Runnable() {
	        @Override
	        public void run() {
	            // GL 쓰레드에서 네이티브로 전달
	            nativeOnSendMMSResult(mInterfaceObj, success);
	        }
		});
	}

	// Reverse Geo Coding 결과
	@Override
	public void onRevGeoCodingResult(final int regionCode, final String regionName) {
		// The region code and name reach native in a single call, in the order they were received.
		getView().queueEvent(new Runnable() {
	        @Override
	        public void run() {
	            // GL 쓰레드에서 네이티브로 전달
	            nativeOnRevGeoCodingResult(mInterfaceObj, regionCode, regionName);
	        }
		});
	}

    // BroadCast되는 푸시 수신, 결과 전달을 위한 메시지 정의.
    @Override
    public void onRemoteNotificationReceived(final String contents) {
        // The notification JSON string is passed to native as received, without parsing.
        getView().queueEvent(new Runnable() {
            @Override
            public void run() {
                // GL 쓰레드에서 네이티브로 전달
                nativeOnRemoteNotificationReceived(mInterfaceObj, contents);
            }
        });
    }

    // 필요한 퍼미션에 대한 Permission취득결과.
    @Override
    public void onRequestPermissionResult(final boolean success) {
        getView().queueEvent(new Runnable() {
            @Override
            public void run() {
                // GL 쓰레드에서 네이티브로 전달
                nativeOnRequestPermissionResult(mInterfaceObj, success);
            }
        });
    }

    // 필요한 퍼미션에 대한 Permission다운로드 결과
    @Override
    public void onManagePermissionResult(final boolean success) {
        getView().queueEvent(new Runnable() {
            @Override
            public void run() {
                // GL 쓰레드에서 네이티브로 전달
                nativeOnManagePermissionResult(mInterfaceObj, success);
            }
        });
    }

    // 구글플레이 게임 서비스 인증 결과.
    @Override
    public void onGooglePlayConnected( final boolean success, final boolean reconnect ){
        // Both flags are captured together, so native code receives them as one event.
        getView().queueEvent(new Runnable() {
            @Override
            public void run() {
                // GL 쓰레드에서 네이티브로 전달
                nativeOnGooglePlayConnected(mInterfaceObj, success, reconnect);
            }
        });
    }

    // FB AppLinkInvite 결과.
    @Override
    public void onFacebookAppInviteResult( final int success, final String data){
        // success is an int here rather than a boolean, and data is forwarded alongside it
        // unchanged.
        getView().queueEvent(new Runnable() {
            @Override
            public void run() {
                // GL 쓰레드에서 네이티브로 전달
                nativeOnFacebookAppInviteResult(mInterfaceObj, success, data);
            }
        });
    }
}
