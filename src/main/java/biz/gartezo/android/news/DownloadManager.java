/*
 * Fetches an image over HTTP with a new DefaultHttpClient on each call, decodes it with
 * BitmapFactory and can rescale it to the requested size.
 */
package biz.gartezo.android.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManager {
	
	private Context mContext = null;
	
	public DownloadManager(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Returns null when the body does not decode as an image or an IOException occurs. Only height
	 * is tested for 0. Otherwise the result is exactly width by height, whatever the source
	 * proportions: height 40 and width 100 give a 100x40 bitmap.
	 */
	public Bitmap downloadLogo(String url, int height, int width) {
		InputStream is = null;
		Bitmap bmpTmp = null;
		Bitmap bmp = null;
		DefaultHttpClient client = new DefaultHttpClient();
		
		try {
			HttpGet get = new HttpGet(url);

			HttpResponse response = client.execute(get);
			is = response.getEntity().getContent();
		    bmpTmp = BitmapFactory.decodeStream(is);
		    if (bmpTmp != null) {
		    	// height 0 keeps the original size
		    	if (height == 0) {
		    		bmp = bmpTmp;
		    	} else {
		    		bmp = Bitmap.createScaledBitmap(bmpTmp, width, height, true);
		    	}
		    } 
		    // Reached only if no exception occurred; on an IOException the shutdown below closes
		    // the connection and its stream.
		    is.close();
		} catch (IOException e) {
			Log.d(ConstantsAN.LOG_APP, e.getLocalizedMessage());
		} finally {
			// Shutting down in finally releases the connection on the success path and on the
			// IOException path.
			client.getConnectionManager().shutdown();
		}
		return bmp;
	}
}
