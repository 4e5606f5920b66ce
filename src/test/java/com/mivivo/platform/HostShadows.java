package com.mivivo.platform;

import android.content.ContentResolver;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** 호스트(Robolectric)가 하지 못하는 시스템 부분. robolectric.properties 가 모든 테스트에 건다. */
public class HostShadows
{
	/** PatiFriends 가 스레드 안에서 만드는 Geocoder 도 테스트가 정한 주소를 받는다. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow
	{
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			return addresses;
		}
	}

	/** 호스트에는 미디어 제공자가 없다: 카메라 인텐트의 file: 주소를 스캔하면 그 주소 그대로다. */
	@Implements(MediaStore.class)
	public static class MediaScanShadow
	{
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file)
		{
			return Uri.fromFile(file);
		}
	}

	/** 앨범: 호스트는 파일을 디코드하지 못하므로, 없는 파일은 거절하고 넣은 것을 기억한다. */
	@Implements(MediaStore.Images.Media.class)
	public static class AlbumShadow
	{
		static String inserted;

		@Implementation
		protected static String insertImage(ContentResolver cr, String path, String name, String description) throws FileNotFoundException
		{
			if (!new File(path).exists())
				throw new FileNotFoundException(path);
			inserted = path + "|" + name + "|" + description;
			return "content://media/external/images/media/1";
		}
	}

	/** 호스트의 입력기는 늘 비활성이다: 키보드가 떠 있으면 활성이다. */
	@Implements(InputMethodManager.class)
	public static class ImeShadow extends ShadowInputMethodManager
	{
		@Implementation
		protected boolean isActive()
		{
			return isSoftInputVisible();
		}
	}
}
