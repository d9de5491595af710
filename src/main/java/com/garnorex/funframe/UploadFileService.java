package com.garnorex.funframe;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;

/**
 * Sends a photo to its frame on the server when PicActivity asks with ACTION, off the UI thread.
 * The framed picture and its two links are left in the static fields before ACTION_FINISH tells
 * the result ("YES" or "NO") and who asked.
 */
public class UploadFileService extends Service
{
	/**
	 * ACTION comes from PicActivity and ACTION_FINISH goes back to it; both strings must match
	 * there.
	 */
	private static final String ACTION = "com.garnorex.funframe.action.NEW_FILE";
	private static final String ACTION_FINISH = "com.garnorex.funframe.action.UPLOAD_FINISH";
	public static Bitmap image;
	public static String pic_save_http;
	public static String pic_more_http;

	private final BroadcastReceiver newFileReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context,final Intent intent){
			// onReceive runs on the main thread and the post blocks, so the upload runs on its own
			// thread.
			new Thread(){
				public void run(){
					upload(intent);
				}
			}.start();
		}
	};

	@Override
	public void onCreate(){
		super.onCreate();
		// The receiver lives only between onCreate and onDestroy; an ACTION sent at other times is
		// lost.
		registerReceiver(newFileReceiver,new IntentFilter(ACTION));
	}
	@Override
	public void onDestroy(){
		unregisterReceiver(newFileReceiver);
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	private void upload(Intent intent){
		String result="NO";
		try{
			// Title and tag are encoded; the URL extra is used as given.
			HttpPost post=new HttpPost(intent.getStringExtra("URL")+"?title="+Uri.encode(intent.getStringExtra("TITLE"))
					+"&tag="+Uri.encode(intent.getStringExtra("TAG")));
			post.setEntity(new FileEntity(new File(intent.getStringExtra("ADDFILEPATH")),"image/jpeg"));
			HttpResponse response=new DefaultHttpClient().execute(post);
			// The reply holds the framed picture's URL, then the frame's URL.
			String[] lines=EntityUtils.toString(response.getEntity(),"UTF-8").split("\n");
			if(response.getStatusLine().getStatusCode()==200){
				// The framed picture is fetched here, so a YES brings a decoded image with it.
				byte[] data=new MyHttpGet(lines[0]).httpGet();
				if(data!=null){
					image=BitmapFactory.decodeByteArray(data,0,data.length);
					pic_save_http=lines[0];
					// A reply with fewer than two lines throws here and ends in NO.
					pic_more_http=lines[1];
					result="YES";
				}
			}
		}
		catch(Exception e){
			// Any failure leaves NO, and the broadcast below still goes out so the asker always
			// hears back.
			e.printStackTrace();
		}
		// The static fields are written before this broadcast, so a receiver of YES can read them.
		Intent finish=new Intent(ACTION_FINISH);
		finish.putExtra("RESULT",result);
		// WHO must hold a decimal integer; parseInt runs outside the try.
		finish.putExtra("NUMBER",Integer.parseInt(intent.getStringExtra("WHO")));
		sendBroadcast(finish);
	}
}
