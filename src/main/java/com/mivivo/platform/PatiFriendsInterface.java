package com.mivivo.platform;

public interface PatiFriendsInterface {
    // 사진선택, just select
    public void onSelectPhotoResult(boolean success);
    // SMS전송 결과
    public void onSendSMSResult(boolean success);
    // MMS전송 결과
    public void onSendMMSResult(boolean success);
    // Reverse Geo Coding
    public void onRevGeoCodingResult(int regionCode, String regionName);
    // BroadCast되는 푸시 수신, 결과 전달을 위한 메시지 정의.
    public void onRemoteNotificationReceived(String contents);
    // 필요한 퍼미션에 대한 Permission취득결과.
    public void onRequestPermissionResult(boolean success); // Pati Platform Permission Check ...
    // 필요한 퍼미션에 대한 Permission다운로드 결과
    public void onManagePermissionResult(boolean success); // Pati Platform Permission Download ...
    // 구글플레이 게임 서비스 인증 결과.
    public void onGooglePlayConnected(boolean success, boolean reconnect); // Google Play Game Service
    // FB AppLinkInvite 결과.
    public void onFacebookAppInviteResult(int success, String data);
}
