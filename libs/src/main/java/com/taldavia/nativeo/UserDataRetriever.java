/*
 * Gathers identifying data about the host app and device for ad requests and returns it through
 * Bolts tasks. Both fetch methods first run getGoogleAdId, which writes the ID into
 * googleAdIdCapturer, and only then read that capture while filling UserData or TaldaviaPostBody
 * with the package name, signing digest, SDK version string and locale data. After the first
 * lookup the ID is cached in NativeoPreference, so later calls resolve at once without a
 * background thread.
 */
package com.taldavia.nativeo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

final class UserDataRetriever
{
	/**
	 * Written by getGoogleAdId and read by the fetch continuations; it stays empty until a lookup
	 * has run.
	 */
	private final Capture<String> googleAdIdCapturer = new Capture<>("");
	private final Context context;
	private final NativeoPreference preference;

	UserDataRetriever(Context context)
	{
		this.context = context;
		preference =  new NativeoPreference(context);
	}

	Task<UserData> fetchUserData()
	{
		List<Task<?>> taskList = new ArrayList<>();
		taskList.add(getGoogleAdId());

		// whenAll over a single task only defers the continuation until the ID lookup finishes,
		// and onSuccess runs the body only if that task succeeded.
		return Task.whenAll(taskList).onSuccess(new Continuation<Void, UserData>()
		{
			@Override
			public UserData then(Task<Void> task) throws Exception
			{
				UserData userData = new UserData();

				userData.googleAdId = googleAdIdCapturer.get();
				userData.deviceInfo(getDeviceInfo());
				userData.packageName = getPackageName();
				userData.packageSha1 = getSha1();
				userData.sdkVersion = "1.0.27";

				return userData;
			}
		});
	}

	Task<TaldaviaPostBody> fetchPostBody()
	{
		return getGoogleAdId().onSuccess(new Continuation<String, TaldaviaPostBody>()
		{
			@Override
			public TaldaviaPostBody then(Task<String> task) throws Exception
			{
				TaldaviaPostBody postBody = new TaldaviaPostBody();

				postBody.googleAdId = googleAdIdCapturer.get();
				postBody.packageName = getPackageName();
				postBody.packageSha1 = getSha1();
				postBody.sdkVersion = "1.0.27";
				// Country starts from the device locale and is replaced only when the shared
				// AbstractNativeo instance has a non-null country.
				postBody.country = getDeviceInfo().country;

				if (AbstractNativeo.getInstance().country != null)
					postBody.country = AbstractNativeo.getInstance().country;

				return postBody;
			}
		}).continueWith(BoltExtension.errorContinuation());
	}

	@SuppressLint("PackageManagerGetSignatures")
	String getSha1()
	{
		String sha1 = "";
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			// Each pass overwrites sha1, so with several signatures the result is the digest of
			// the last one; any exception leaves the empty string.
			for (Signature signature: info.signatures)
			{
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				sha1 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		// Base64.DEFAULT wraps output and ends it with a newline, so newlines are removed to give
		// a single-line value.
		return sha1.replace("\n", "");
	}

	Task<String> getGoogleAdId()
	{
 			// A non-empty cached ID returns an already completed task, but still sets the capture
 			// so the fetch continuations can read it.
 			if (!preference.getGoogleAdId().isEmpty())
 			{
 				String advertId = preference.getGoogleAdId();
				googleAdIdCapturer.set(advertId);
				return Task.forResult(advertId);
 			}
 			else
 				return Task.callInBackground(new Callable<String>()
 				{
 					@Override
 					public String call() throws Exception
 					{
 						AdvertisingIdClient.Info idInfo = null;
 						try
 						{
 							idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
 						}
 						catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e)
 						{
 							e.printStackTrace();
 						}
 
 						// The random UUID is the fallback: if the lookup threw, idInfo stays null
 						// and getId raises the caught NullPointerException, leaving the UUID in
 						// place.
 						String advertId = UUID.randomUUID().toString();
 
 						try
 						{
 							advertId = idInfo.getId();
 						}
 						catch (NullPointerException e)
 						{
 							e.printStackTrace();
 						}
 
 						googleAdIdCapturer.set(advertId);
 						// Persisting the result, fallback included, makes later calls reuse this
 						// value instead of querying again.
 						preference.setGoogleAdId(advertId);
 						return advertId;
 					}
 				}).continueWith(BoltExtension.errorContinuation());
	}

	DeviceInfo getDeviceInfo()
	{
		DeviceInfo deviceInfo = new DeviceInfo();

		deviceInfo.model = Build.MODEL;
		deviceInfo.brand = Build.BRAND;
		deviceInfo.country = Locale.getDefault().getCountry();
		deviceInfo.language = Locale.getDefault().getLanguage();
		deviceInfo.manufacturer = Build.MANUFACTURER;
		deviceInfo.device = Build.DEVICE;
		deviceInfo.sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

		return deviceInfo;
	}

	String getPackageName()
	{
		return context.getPackageName();
	}
}
