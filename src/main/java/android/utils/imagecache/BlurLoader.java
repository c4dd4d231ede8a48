/*
 * Shows a blurred copy of a remote image in an ImageView and keeps the blurred result as a PNG
 * file in a cache folder, named from the uri's hash. init must run first: it picks the cache
 * folder and gets the shared ImageLoader, and loadBlur uses both without checks. loadBlur first
 * tries the cached file. Otherwise it records which uri the view now wants, shows the default
 * resource and asks the ImageLoader for the bitmap. A blurred result is applied and cached only if
 * the view still maps to that uri.
 */
package android.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.utils.BlurTask;
import android.utils.StreamUtil;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

public class BlurLoader {
	
	private final static String TAG = BlurLoader.class.getSimpleName();
	
	private File cacheDir;
	
	private Map<String, String> uriMappedPath = new WeakHashMap<String, String>();
	
	/**
	 * Maps each view to the uri it last asked for, so late results for an older request can be
	 * dropped. Weak keys let a view be collected while a load is still pending.
	 */
	private Map<View, String> imageViews = new WeakHashMap<View, String>();
	
	/**
	 * Created eagerly when the class loads, so every caller shares one cache folder and one view
	 * map.
	 */
	private static BlurLoader instance = new BlurLoader();
	
	private ImageLoader imageLoader;
	
	private BlurLoader() {
		
	}
	
	public static BlurLoader getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		
		File dir = null;
		// External cache storage is used when it is mounted, and internal cache storage otherwise.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dir = ctx.getExternalCacheDir();
		} else {
			dir = ctx.getCacheDir();
		}

		cacheDir = new File(dir, "nemo_blur");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * 显示模糊图片
	 * @param context
	 * @param uri
	 * @param v
	 * @param defaultResId
	 */
	public void loadBlur(final Context context, final String uri, final ImageView v,int defaultResId) {

		// The same uri always gives the same file name, so a later call finds the blur written
		// below.
		final String destFilePath = cacheDir.getAbsolutePath() + File.separator +encodeUrl(uri);
		
		// A cached blurred file is shown at once and skips the load entirely; a blur still pending
		// for this view is dropped.
		Bitmap destBitmap = getLocalBitmap(destFilePath);
		if(null != destBitmap) {
			invalidView(v);
			v.setImageBitmap(destBitmap);
			return;
		}
		
		imageViews.put(v, uri);
		v.setImageResource(defaultResId);

		imageLoader.loadImage(uri, v, defaultResId, new SimpleImageLoaderCallback<ImageView>() {
			
			@Override
			public void onLoaded(String path, final ImageView v, final Bitmap bitmap) {

				// Blurring runs only above API 17 (JELLY_BEAN_MR1).
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
					BlurTask blurTask = new BlurTask(context, 20f) {//模糊系数
						@Override
						protected void onPostExecute(Bitmap result) {
							// The path argument is the uri the loader reports back; if the view
							// was invalidated or re-pointed meanwhile, the lookup differs and the
							// blur is discarded.
							if (result != null && validViewPath(path, imageViews, v)) {
								v.setImageBitmap(result);
								writePngFileWithoutRecycleBitmap(destFilePath, result);//缓存模糊后的图片
							}
						}
					};
					blurTask.execute(bitmap);
				}
				else{//api <= 17,直接显示
					// Nothing is written to the cache here, so on these versions every call goes
					// through the ImageLoader again.
					v.setImageBitmap(bitmap);
				}
			}
		});

	}
	
	/**
	 * Returns false when the view has no entry, because equals against null is false.
	 */
	static boolean validViewPath(String path, Map<View, String> imageViews, View v) {
		return path.equals(imageViews.get(v));
	}
	
	/**
	 * Uses the decimal String.hashCode, for example "a" gives "97".
	 */
	static String encodeUrl(String url) {
		return String.valueOf(url.hashCode());
	}
	
	
	/**
	 * 虽然接口是Bitmap参数，方法实现是一个生成png文件并写入bitmap的方法
	 * 特别注意，该方法不会主动回收bitmap
	 * @param dest
	 * @param bitmap
	 */
	public static void writePngFileWithoutRecycleBitmap(String dest, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			// The quality value 100 has no effect for PNG, which is lossless. The caller still
			// owns the bitmap and must recycle it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "cannot createRoundedRectBitmapFile", e);
		} finally {
			if(out!=null) {
				StreamUtil.closeQuietly(out);
			}
		}
	}
	
	/**
	 * Returns null when the file is missing or unreadable, and also when BitmapFactory cannot
	 * decode it, since decodeStream returns null then.
	 */
	public static Bitmap getLocalBitmap(String path) {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			return BitmapFactory.decodeStream(fis);
		} catch (Exception e) {
			return null;
		} finally {
			if (fis != null) {
				StreamUtil.closeQuietly(fis);
			}
		}
	}
	
	public <T extends View> void invalidView(T v) {

		// With the entry gone, validViewPath fails for any load still pending for this view, so
		// its result is not shown.
		imageViews.remove(v);
	}
}
