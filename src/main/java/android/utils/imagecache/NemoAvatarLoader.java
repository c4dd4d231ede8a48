/*
 * Builds avatar pictures by placing a downloaded image inside a rectangle of a background
 * drawable, and caches the merged PNG under a prefix for each layout plus the uri's hash. init
 * must run first to set the cache folder and the shared ImageLoader. Each public load method reads
 * its own rectangle from dimension resources and passes it to innerLoadNemoAvatar. That method
 * shows a cached file at once if one exists. Otherwise it records the view's uri, shows the
 * default, lets the ImageLoader download the file, then merges it on an AsyncTask.
 */
package android.utils.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.mobileapp.utils.R;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.utils.BaseUtils;
import android.utils.Images;
import android.utils.StreamUtil;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

public class NemoAvatarLoader {
	
	private final static String TAG = NemoAvatarLoader.class.getSimpleName();
	
	/**
	 * The prefixes keep the cached results of different layouts apart, so one uri can have a
	 * separate file for each rectangle and background.
	 */
	private final static String NEMO_AVATAR_BIG = "nemo_avatar_big_";
	private final static String NEMO_AVATAR2 = "nemo_avatar2_";
	private final static String NEMO_AVATAR_SMALL = "nemo_avatar_small_";
	private final static String NEMO_AVATAR_MEMBER = "nemo_avatar_member_";
	
	private File cacheDir;
	
	private Map<String, String> uriMappedPath = new WeakHashMap<String, String>();
	
	/**
	 * Weak-keyed map from each view to the uri it last asked for. It is checked before a merged
	 * result is applied, so an outdated merge does not replace a newer image.
	 */
	private Map<View, String> imageViews = new WeakHashMap<View, String>();
	
	/**
	 * Created eagerly, so all callers share one cache folder and one view map.
	 */
	private static NemoAvatarLoader instance = new NemoAvatarLoader();
	
	private ImageLoader imageLoader;
	
	private NemoAvatarLoader() {
		
	}
	
	public static NemoAvatarLoader getInstance() {
		return instance;
	}

	public void init(Context ctx) {

		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = ctx.getExternalCacheDir();
		} else {
			dir = ctx.getCacheDir();
		}

		cacheDir = new File(dir, "nemoavatar");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * 加载嗯的成员头像
	 * @param context
	 * @param uri
	 * @param v
	 * @param defaultResId
	 */
	public void loadNemoMemberAvatar(final Context context, final String uri, final ImageView v, final int backgroundImageResId,int defaultResId) {
		
		Resources res = context.getResources();
		int left = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_left);
		int top = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_top);
		int right = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_right);
		int bottom = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_bottom);
		// The rectangle sets both the area inside the background and, through its width and
		// height, the size the avatar is cut to.
		final Rect rect = new Rect(left, top, right, bottom);
		innerLoadNemoAvatar(NEMO_AVATAR_MEMBER, context, uri, v, defaultResId, backgroundImageResId, rect);
	}
	
	/**
	 * 加载嗯的大头像
	 */
	public void loadNemoBigAvatar(final Context context, final String uri, final ImageView v, final int backgroundImageResId,int defaultResId) {
		
		Resources res = context.getResources();
		int left = res.getDimensionPixelSize(R.dimen.nemo_avatar_left);
		int top = res.getDimensionPixelSize(R.dimen.nemo_avatar_top);
		int right = res.getDimensionPixelSize(R.dimen.nemo_avatar_right);
		int bottom = res.getDimensionPixelSize(R.dimen.nemo_avatar_bottom);
		final Rect rect = new Rect(left, top, right, bottom);
		innerLoadNemoAvatar(NEMO_AVATAR_BIG, context, uri, v, defaultResId, backgroundImageResId, rect);
	}
	
	/**
	 * 加载嗯的头像2
	 * @param context
	 * @param uri
	 * @param v
	 * @param backgroundImageResId
	 * @param defaultResId
	 */
	public void loadNemoAvatar2(final Context context, final String uri, final ImageView v, final int backgroundImageResId,int defaultResId) {
		
		Resources res = context.getResources();
		int left = res.getDimensionPixelSize(R.dimen.nemo_avatar2_left);
		int top = res.getDimensionPixelSize(R.dimen.nemo_avatar2_top);
		int right = res.getDimensionPixelSize(R.dimen.nemo_avatar2_right);
		int bottom = res.getDimensionPixelSize(R.dimen.nemo_avatar2_bottom);
		final Rect rect = new Rect(left, top, right, bottom);
		innerLoadNemoAvatar(NEMO_AVATAR2, context, uri, v, defaultResId, backgroundImageResId, rect);
	}
	

	private void innerLoadNemoAvatar(final String nemoAvatarType,final Context context, final String uri, final ImageView v, int defaultResId,final int backgroundImageResId, final Rect rect) {

		// An empty uri clears the view's entry, so a merge still pending for an earlier uri cannot
		// overwrite the default shown here.
		if(BaseUtils.isEmpty(uri)) {
			invalidView(v);
			v.setImageResource(defaultResId);
			return;
		}
		
		// For example, NEMO_AVATAR_BIG with uri "a" gives the file "nemo_avatar_big_97".
		final String destFilePath = cacheDir.getAbsolutePath() + File.separator + nemoAvatarType + encodeUrl(uri);
		Bitmap destBitmap = getLocalBitmap(destFilePath);
		if(null != destBitmap) {
			invalidView(v);
			v.setImageBitmap(destBitmap);
			return;
		}
		
		imageViews.put(v, uri);
		v.setImageResource(defaultResId);

		// The loader gets no view and no default, so the result arrives only through this
		// callback; the outer v, not iv, is the view that is updated.
		imageLoader.loadImage(uri, null, 0, new SimpleImageLoaderCallback<ImageView>() {

					@Override
					public void onLoaded(String orignalUir, final ImageView iv, final Bitmap bitmap) {

						// The merge reads the downloaded file from disk by uri and does not use
						// the bitmap handed to onLoaded.
						String path = imageLoader.getFilePathByUri(uri);
						
						// doInBackground runs off the main thread and onPostExecute runs on it, so
						// only the last step touches the view.
						new AsyncTask<String, Void, Bitmap>(){

							@Override
							protected Bitmap doInBackground(String... arg0) {
								
								// For example, left 10 and right 110 give a width of 100.
								int width  = rect.right - rect.left;
								int height = rect.bottom - rect.top;
								
								
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(path,opts);
								Bitmap avatarBitmap = null;
								Bitmap mergedBitmap = null;
								try {
									// Cuts the avatar from the downloaded file to the rectangle's
									// width and height, then draws it over the background resource
									// at that rectangle.
									avatarBitmap = Images.clipRatioImage(path, width, height);
									mergedBitmap = Images.mergeImage(context, backgroundImageResId, rect, avatarBitmap);
									// Caching before returning means the next request for this
									// type and uri is served by getLocalBitmap without any
									// download.
									writePngFileWithoutRecycleBitmap(destFilePath, mergedBitmap);//缓存合并后的图片
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG, "merge nemo avatar occured exception. e: " + e);
								}
								
								return mergedBitmap;
							}
							
							@Override
							protected void onPostExecute(Bitmap result) {
								// A null result leaves the default image in place, and a view since
								// given another uri keeps what it shows.
								if (result != null && validViewPath(uri, imageViews, v)) {
									v.setImageBitmap(result);
								}
							}}.execute();
					}
				});
	}
	
	static boolean validViewPath(String path, Map<View, String> imageViews, View v) {
		// Returns false when the view has no entry, such as after invalidView, because equals
		// against null is false.
		return path.equals(imageViews.get(v));
	}
	
	static String encodeUrl(String url) {
		// Decimal String.hashCode of the uri, for example "a" gives "97".
		return String.valueOf(url.hashCode());
	}
	
	public static void writePngFileWithoutRecycleBitmap(String dest, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			// PNG ignores the quality value 100. The bitmap is not recycled and stays owned by the
			// caller.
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
	 * Returns null when the cache file is missing, cannot be opened or cannot be decoded.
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

		// Dropping the entry makes validViewPath fail for any merge still pending for this view.
		imageViews.remove(v);
	}

}
