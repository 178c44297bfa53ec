/*
 * A started service that downloads tunes one index at a time on a background thread, starting from
 * the shared TuneManager's downloadIndex and moving upward. For each index it gets the image, from
 * the external storage copy or over HTTPS, then fetches the tune's text when the store lacks the
 * tune, and hands both to TuneManager. An image that cannot be obtained sends a refresh broadcast
 * and stops the service. The downloading flag, retryCount and the lazily built sslContext are
 * shared by both download methods. Failures clear downloading to end the loop, and timeouts retry.
 */
package com.quanolix.tune;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.quanolix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadTuneInfo extends Service {
	private final String			tag			= getClass().getName();
	/**
	 * TuneManager singleton, set in onCreate; it holds downloadIndex and the lists each downloaded
	 * tune is appended to.
	 */
	private TuneManager				tuneStore	= null;
	private Handler					mainHandler	= null;
	/**
	 * Prefix for both request kinds; for index 7 the image is baseUrl + "7/7.png" and the text
	 * baseUrl + "7/7.txt".
	 */
	private String					baseUrl		= "https://cdn.example/tunes/";
	/**
	 * Volatile because onDestroy sets it to null on the main thread while the worker reads it to
	 * decide whether to keep looping.
	 */
	private volatile Thread			downloadThread;
	/**
	 * Condition of the worker loop; any failure in either download method clears it, which also
	 * keeps downloadIndex from advancing.
	 */
	private boolean					downloading	= true;
	/**
	 * Shared by both download methods and reset only when a thread run begins, so retries are
	 * counted across all indexes of one run.
	 */
	private int						retryCount;
	/**
	 * Built on first use by either download method and reused; a general Exception sets it back to
	 * null so the next request rebuilds it.
	 */
	private SSLContext				sslContext	= null;

	private Bitmap downloadImage(int index) {
		String imageUrl = "";
		try {
			Bitmap bitmap = null;
			if (this.sslContext == null) {
				try {
					this.sslContext = SSLContext.getInstance("TLS");
					// default trust managers, so server certificates are verified
					this.sslContext.init(null, null, null);
				} catch (NoSuchAlgorithmException e) {
					downloading = false;
					e.printStackTrace();
				} catch (KeyManagementException e) {
					downloading = false;
					e.printStackTrace();
				}
			}
			// A cached image at <external storage><tuneFolder>/<index>/<index>.png skips the
			// network; e.g. index 7 reads .../7/7.png.
			File file = new File(Environment.getExternalStorageDirectory() + tuneStore.tuneFolder + "/" + index, index + ".png");
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			} else {
				imageUrl = baseUrl + index + "/" + index + ".png";
				Log.d(tag, "DailyTune URL_TuneImg : " + imageUrl);
				URL url = new URL(imageUrl);
				HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				connection.setSSLSocketFactory(this.sslContext.getSocketFactory());
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				connection.connect();
				InputStream iStream = connection.getInputStream();
				// The whole body is buffered before decoding; BitmapFactory returns null for bytes
				// it cannot decode, which the worker loop treats like a missing image.
				byte[] byteData = readStream(iStream);
				iStream.close();
				connection.disconnect();
				Log.d(tag, "iStream byte: " + byteData.length);
				bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
			}
			return bitmap;
		} catch (SocketTimeoutException e) {
			Log.d(tag, "SocketTimeoutException image downloading: " + imageUrl);
			// The counter goes 1 and 2 on the first two timeouts, so at most two retries happen
			// per run; the third timeout falls through and returns null.
			++retryCount;
			if (retryCount < 3) {
				return downloadImage(index);
			}
		} catch (MalformedURLException e) {
			downloading = false;
			Log.e(tag, "MalformedURLException downloadImage:" + e);
			e.printStackTrace();
		} catch (IOException e) {
			downloading = false;
			Log.e(tag, "IOException downloadImage:" + e);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			downloading = false;
			Log.e(tag, "OutOfMemoryError downloadImage:" + e);
			e.printStackTrace();
		} catch (Exception e) {
			downloading = false;
			Log.e(tag, "Exception downloadImage:" + e);
			sslContext = null;
			e.printStackTrace();
		} catch (Throwable e) {
			Log.d(tag, "Throwable downloadImage:" + e);
			e.printStackTrace();
			retryCount++;
			if (retryCount < 3) {
				return downloadImage(index);
			}
		}
		// Reached after a failure or after the retries run out; the caller takes null as the end
		// of the download run.
		return null;
	}

	/**
	 * Builds the worker but does not start it; onStartCommand starts it.
	 */
	private void createDownloadThread() {
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reset at the start of each run, so a run after an earlier stop begins with a
					// full set of retries.
					downloading = true;
					retryCount = 0;
					do {
						Bitmap bmp = downloadImage(tuneStore.downloadIndex);
						if (bmp != null) {
							downloadTune(bmp, tuneStore.downloadIndex + "");
							Log.d(tag, "Tune isDownloadingTune: " + tuneStore.downloadIndex);
							// Advanced after downloadTune returns, so the next pass requests the
							// following index; a failed tune is asked for again at the next start.
							if (downloading) {
								++tuneStore.downloadIndex;
							}
							pause(1000);
						} else {
							// A null image ends the run: the broadcast asks for a full refresh,
							// then stopSelf leads to onDestroy.
							sendRefreshBroadcast(true);
							downloading = false;
							Log.d(tag, "Stop Self is called");
							stopSelf();
						}
						// onDestroy clears the reference, so the loop finishes its current pass
						// and then exits.
						if (null == downloadThread) {
							downloading = false;
						}
					} while (downloading);
				} catch (Exception e) {
					sslContext = null;
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * An interrupt is only logged, so the sleep ends early and the loop carries on.
	 */
	private void pause(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void downloadTune(final Bitmap bmp, final String tuneId) {
		if (this.sslContext == null) {
			try {
				this.sslContext = SSLContext.getInstance("TLS");
				// default trust managers, so server certificates are verified
				this.sslContext.init(null, null, null);
			} catch (NoSuchAlgorithmException e) {
				downloading = false;
				e.printStackTrace();
			} catch (KeyManagementException e) {
				downloading = false;
				e.printStackTrace();
			}
		}
		try {
			String fact = "";
			// When the store already has the tune, only the image is stored, with empty text, and
			// no text request is made.
			if (!tuneStore.hasTune(tuneId, bmp)) {
				String textUrl = baseUrl + tuneId + "/" + tuneId + ".txt";
				URL url = new URL(textUrl);
				HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
				connection.setSSLSocketFactory(this.sslContext.getSocketFactory());
				connection.setConnectTimeout(10 * 1000);
				connection.setReadTimeout(10 * 1000);
				connection.connect();
				InputStreamReader iStream = new InputStreamReader(connection.getInputStream(), "UTF-8");
				StringBuilder responseStrBuilder = new StringBuilder();
				int inStr;
				while ((inStr = iStream.read()) != -1) {
					// The text is read as UTF-8, one char at a time.
					responseStrBuilder.append((char) inStr);
				}
				iStream.close();
				connection.disconnect();
				fact = responseStrBuilder.toString();
				// tuneInfos, tuneBitmaps and downloaded each grow by one here, in the same order,
				// so they stay aligned by position.
				tuneStore.tuneInfos.add(fact.trim());
				tuneStore.tuneBitmaps.add(bmp);
				File file = new File(Environment.getExternalStorageDirectory() + tuneStore.tuneFolder + "/" + tuneId,
						tuneId + ".mp3");
				tuneStore.downloaded.add(false);
				// For tuneId "7" this checks .../7/7.mp3 and marks position 7 of downloaded as
				// true.
				if (file.exists()) {
					tuneStore.downloaded.set(Integer.parseInt(tuneId), true);
				}
				tuneStore.storeTune(bmp, tuneId, fact.trim());
			} else {
				tuneStore.storeTune(bmp, tuneId, "");
			}
			// Both branches add one play icon and one unlock icon for each tune handled.
			tuneStore.playIcons.add(R.drawable.play);
			tuneStore.downloadIcons.add(R.drawable.unlock);
			// Checked before the caller increments downloadIndex, so indexes 10 and 20 ask for a
			// full refresh and 11 does not.
			sendRefreshBroadcast(tuneStore.downloadIndex % 10 == 0);
			Log.e(tag, fact);
		} catch (SocketTimeoutException e) {
			Log.d(tag, "TimeoutException AppData downloading: " + tuneId);
			++retryCount;
			if (retryCount < 3) {
				// downloadIndex has not advanced yet, so this retries the same tune id, under the
				// same shared retry limit.
				downloadTune(bmp, tuneStore.downloadIndex + "");
			}
		} catch (MalformedURLException e) {
			downloading = false;
			e.printStackTrace();
		} catch (IOException e) {
			downloading = false;
			e.printStackTrace();
		} catch (Exception e) {
			downloading = false;
			sslContext = null;
			e.printStackTrace();
		}
	}

	/**
	 * Implicit broadcast carrying the action, the default category and the isRefreshPlanner extra.
	 */
	private void sendRefreshBroadcast(boolean isRefreshPlanner) {
		Intent intent = new Intent();
		intent.putExtra("isRefreshPlanner", isRefreshPlanner);
		intent.setAction("com.tune.quanolix.intent.action.PROCESS_RESPONSE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; the caller closes the stream.
	 */
	private byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream byteArrOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = 0;
		while ((length = stream.read(buffer, 0, buffer.length)) != -1) {
			byteArrOutputStream.write(buffer, 0, length);
		}
		byteArrOutputStream.flush();
		return byteArrOutputStream.toByteArray();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			this.tuneStore = TuneManager.getInstance();
			this.createDownloadThread();
			this.mainHandler = new Handler(Looper.getMainLooper());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(tag, "DownloadAppInfo onDestroy called");
		downloadThread = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A thread that has finished is not alive either and cannot be started again, so a new
			// one is made.
			if (!downloadThread.isAlive()) {
				createDownloadThread();
				downloadThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY lets the system re-create the service after it has been killed.
		return START_STICKY;
	}
}
