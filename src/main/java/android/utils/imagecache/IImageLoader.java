/*
 * Contract for a loader that puts images fetched by uri into views or hands them to callbacks,
 * reads cached bitmaps and drops them by uri or by view. Callback reports success or failure for
 * each request.
 */
package android.utils.imagecache;

import android.graphics.Bitmap;
import android.view.View;

public interface IImageLoader {

	<T extends View> void loadImage(String uri,T v,int defaultResId,Callback<T> callback);
	
	void loadImage(String uri,View v,int defaultResId);
	
	void loadImage(String uri, Callback<View> callback);

	Bitmap getCachedBitmap(String uri);
	
	void invalidImage(String uri);

	<T extends View> void invalidView(T v);

	void close();
	
	public interface Callback<T extends View> {
		
		void onLoaded(String uri, T v, Bitmap bitmap);
		
		void onLoadFailed(String uri, T v);
		
		boolean handleDownloaded(String url, String filePath);
	}
}
