/*
 * Downloads the bitmaps for a list of containers through Picasso and completes once all have
 * loaded. Each download wraps a Picasso Target in a TaskCompletionSource that fills the
 * container's bitmap in place, and the combined task returns the containers in input order.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

class BannerDownloader
{
	/**
	 * Static so that pending Targets stay reachable until Picasso calls back; each callback
	 * removes its own entry.
	 */
	public static final List<Target> targets = new ArrayList<>();
	private final Picasso picasso;

	BannerDownloader(Picasso picasso)
	{
		this.picasso = picasso;
	}

	Task<List<BitmapContainer>> load(List<BitmapContainer> bitmapToLoad)
	{
		List<Task<BitmapContainer>> loadingBitmaps = new ArrayList<>();

		for (BitmapContainer b : bitmapToLoad)
			loadingBitmaps.add(getBitmapFromNetwork(picasso, b));

		// whenAllResult faults if any single download failed, so this continuation runs only when
		// every bitmap has arrived.
		return Task.whenAllResult(loadingBitmaps).onSuccess(new Continuation<List<BitmapContainer>, List<BitmapContainer>>()
		{
			@Override
			public List<BitmapContainer> then(Task<List<BitmapContainer>> task) throws Exception
			{
 				return task.getResult();
			}
		}, Task.BACKGROUND_EXECUTOR);
	}

	private Task<BitmapContainer> getBitmapFromNetwork(Picasso picasso, final BitmapContainer container)
	{
		final TaskCompletionSource<BitmapContainer> tcs = new TaskCompletionSource<>();

		Target target = new Target()
		{
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
			{
				container.bitmap = bitmap;
				tcs.trySetResult(container);
 
				if (targets.contains(this))
					targets.remove(this);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable)
			{
				tcs.setError(new Exception("onBitmapFailed"));
 
				if (targets.contains(this))
					targets.remove(this);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable)
			{

			}
		};

		targets.add(target);

		picasso.load(container.url).into(target);

		return tcs.getTask();
	}
}
