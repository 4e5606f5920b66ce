/*
 * Compile-time constants for the app: a test-mode switch, an SDK enable flag, and the IDs and keys
 * that the activity passes to the analytics SDKs.
 */
package com.sydevo.forestbali4gsp;

final class AppSettings
{
	private AppSettings(){}

	public final static boolean PatiSDK_TestMode = false;

	public final static boolean FiveRocks_Enabled = true;

	// Five Rocks
	public final static String FiveRocks_AppKey = "YOUR_FIVEROCKS_APP_KEY";

	// Kakao
	public final static String Kakao_ClientId = "";
	public final static String Kakao_ClientSecret = "";
	
	// PartyTrack
	public final static int PartyTrack_AppId = 0;
	public final static String PartyTrack_AppKey = "YOUR_PARTYTRACK_APP_KEY";
}
