/*
 * Loads thumbnails on a singleton pool of 10 threads. Each job builds the thumbnail, stores it in
 * FeLurCache under its uri, and then sets it on the ImageView on the UI thread.
 */
package com.cn.vallator.thumbnail;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cn.vallator.WantBaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManger {
	private ThreadPoolManger() {
		threadPool = Executors.newFixedThreadPool(10);
	}
	private static ThreadPoolManger instance ;
	private ExecutorService threadPool = null;
	public static ThreadPoolManger getInstance() {
		if(instance==null) {
			instance = new ThreadPoolManger();
		}
		return instance;
	}
	/**
	 * 通过开启线程获取缩略图
	 */
	public void createThreadForGetThumbnail(final WantBaseActivity activity,final String uri,final ImageView imageView){
		 // The pool only calls this Thread's run() on one of its own threads. The Thread itself is
		 // never started.
		 Thread getThumbnail =new Thread(){
			@Override
				public void run() {
					final Drawable d = ThumbnailUtils.getImageThumb(activity, uri);
					// When d is null, nothing is cached, but the view is still given a null
					// drawable.
					FeLurCache.getCache(activity).put(uri, d);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							imageView.setImageDrawable(d);
						}
					});
				}
		};
		// At most 10 thumbnails load at once. Further jobs wait in the pool's queue.
		threadPool.execute(getThumbnail);
	}
}
