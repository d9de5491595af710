/*
 * Lets the user pick a photo from the camera or the gallery, shows it, and then either submits it
 * for upload or, once uploaded, shares its link or saves the displayed picture as a JPEG.
 * Submitting sends an ACTION broadcast that carries the file path and the category fields, and the
 * upload result comes back through uploadFinishReceiver on ACTION_FINISH. Every visibility change
 * goes through handler message codes, so clicks, the receiver and onActivityResult all drive one
 * small state machine. The static image, path and pic_save_http fields are shared with other
 * classes, and the flag field decides whether the two buttons act as Submit/Cancel or Share/Save.
 * The receiver is registered in onCreate and unregistered in onDestroy, so a finish broadcast only
 * reaches a live instance.
 */
package com.garnorex.funframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is the main interface for the user to choose catch a photo.
 * User can catch photo from camera or gallery.
 * If finish choosing photo successfully user can do differ thing as submit, save, share...
 */
public class PicActivity extends Activity {
	/**
	 * Static, so the most recently picked or uploaded bitmap stays reachable from outside this
	 * instance; message 4 and the upload receiver both show it in upload_image.
	 */
	public static Bitmap image;
	/**
	 * Fixed directory for every JPEG this class writes, both scaled picks and saves; the save
	 * toast reports this path.
	 */
	private final String pic_path = "/sdcard/Pictrue/";
	/**
	 * Must match the action the upload service broadcasts when it finishes, because the receiver's
	 * filter in onCreate uses it.
	 */
	private static final String ACTION_FINISH = "com.garnorex.funframe.action.UPLOAD_FINISH";
	/**
	 * Action of the upload request broadcast sent by addFileToUploadService.
	 */
	private static final String ACTION = "com.garnorex.funframe.action.NEW_FILE";
	/**
	 * Sent as the WHO extra so the receiver of ACTION can tell a category-1 upload ("1") from a
	 * favorites upload ("4"), matching the num values.
	 */
	private static final String ACTION_NEW_WHO = "1";
	private static final String ACTION_FAVO_WHO = "4";
	/**
	 * Appended after the picture link in the shared text.
	 */
	private static final String APP_MARKET = "market://details?id=com.garnorex.funframe";
	/**
	 * Cleared when a picker is launched and reset to true in onDestroy; onCreate opens the source
	 * dialog only while it is true, and being static it is shared by all instances.
	 */
	private static boolean SELETE = true;
	/**
	 * Static toggle for startAds: true shows the interstitial and false calls StartApp, so
	 * consecutive exits alternate between the two.
	 */
	private static boolean ADS_FLAG = true;
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SAVE_PATH_IN_SDCARD = "/Pictrue/";
	public static final String IMAGE_CAPTURE_NAME = "cameraTmp";
	/**
	 * File that addFileToUploadService sends as ADDFILEPATH: either the gallery file's own path or
	 * a scaled copy written under pic_path.
	 */
	public static String path;
	/**
	 * Link copied from UploadFileService after a successful upload and used as the share text.
	 */
	public static String pic_save_http;
	public static String pic_more_http;
	
	Button btnOKorSave;   // Submit or Share button 
	Button btnCancelorShare;  // Cancel or Save button
	TextView title;    // Display the category of the picture
	ImageView upload_image;   // Display the picture which user select and upload
	boolean flag;  // Used to detect the state of the picture(selected but not uploaded or uploaded successfully)
	int num;     // What category photo user chose to upload
	int deleteIndex;
	private Button back, selete;
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	/**
	 * Created in the field initializer with this activity; onPause and onResume forward lifecycle
	 * events to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	private final int ICON_LIST_DIALOG = 1;
	
	private InterstitialAd interstitial;
	
	/**
	 * Send a new message to the handler to do some work on the UI thread
	 * @param what so we know what work should do on the UI thread
	 */
	private void sendAnMessage(int what){
		// Posts rather than runs the work, so the switch in handleMessage executes on the
		// handler's thread after the caller returns.
		Message msg=new Message();
		msg.what=what;
		handler.sendMessage(msg);
	}
	
	/**
	 * Handle the work that must be done on the UI thread
	 */
	Handler handler = new Handler(){
		// Codes -1 and 1 restore the same controls; the labels the receiver sets before sending 1
		// are what differ.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes: 0 starts loading, -1 means upload failed, 1 means uploaded, 2 shares,
			// 3 saves, 4 means a photo was picked, 5 reloads.
			case 0:
				//before sending picture to server (start loading)
				selete.setVisibility(View.INVISIBLE);
            	back.setVisibility(View.INVISIBLE);
            	btnOKorSave.setVisibility(View.INVISIBLE);
            	btnCancelorShare.setVisibility(View.INVISIBLE);
            	// The spinner view becomes visible here, and onKeyDown reads that visibility to
            	// ignore Back while loading.
            	imageView.setVisibility(View.VISIBLE);
            	animationDrawable.start();
				break;
			case -1:
				// once sending failed
				selete.setVisibility(View.VISIBLE);
            	back.setVisibility(View.VISIBLE);
            	btnOKorSave.setVisibility(View.VISIBLE);
            	btnCancelorShare.setVisibility(View.VISIBLE);
            	imageView.setVisibility(View.INVISIBLE);
            	animationDrawable.stop();
				break;
			case 1:
				//once upload the picture successfully
				selete.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
				btnOKorSave.setVisibility(View.VISIBLE);
				btnCancelorShare.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				animationDrawable.stop();
				break;
			case 2:
				share();
				break;
			case 3:
				save();
				break;
			case 4:
				flag = false; // once photo has been chose but not uploaded
				// The buttons reappear with whatever labels they carry, which are Submit and
				// Cancel after the Select button ran.
				btnOKorSave.setVisibility(View.VISIBLE);
				btnCancelorShare.setVisibility(View.VISIBLE);
				upload_image.setImageBitmap(image);
				break;
			case 5:
				reload();
				break;
			}
		}
	};
	
	private void reload(){
		
	}
	
	/**
	 * Share the pic_save_http with other people
	 * in case another application response to the Intent.ACTION_SEND Intent
	 */
	private void share(){

		// Message 2 lands here only while flag is true, i.e. after a successful upload set
		// pic_save_http.
		shareLink();
	}
	
	/**
	 * Save the picture on SDcard
	 */
	private void save(){
		// The millisecond timestamp becomes the file name, e.g. 1700000000000 gives
		// 1700000000000.jpg under pic_path.
		long time = System.currentTimeMillis();
		String title=Long.toString(time);
		// Only categories 1 and 4 save anything; any other num leaves the call silent with no
		// toast.
		if(num == 1){
			try {
				// Saves what the view currently draws rather than the source bitmap; the copy is
				// taken before the cache is disabled, because disabling it destroys the cached
				// bitmap.
				upload_image.setDrawingCacheEnabled(true);
			    Bitmap bitmap = Bitmap.createBitmap(upload_image.getDrawingCache());
			    upload_image.setDrawingCacheEnabled(false);
			    saveImageFile(bitmap,title);
			    Toast.makeText(getApplicationContext(), "Save Success: " + pic_path, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Save Fail", Toast.LENGTH_SHORT).show();
			}
		}
		else if(num == 4){
			try {
				upload_image.setDrawingCacheEnabled(true);
			    Bitmap bitmap = Bitmap.createBitmap(upload_image.getDrawingCache());
			    upload_image.setDrawingCacheEnabled(false);
			    saveImageFile(bitmap,title);
			    Toast.makeText(getApplicationContext(), "Save Success: " + pic_path, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Save Fail", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * After uploading picture to server successfully, every picture page is created with a unique URL
	 * This function uses an application " Share" to share the http website
	 */
	private void shareLink(){
		// Same as save: num 1 and 4 build an identical share intent, and other values do nothing.
		if(num == 1){
			try{
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The text is the picture link, three blank lines, then the market link.
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, pic_save_http+"\n\n\n"+APP_MARKET);
				// Exceptions such as no chooser target are printed and the activity stays as it
				// is.
				startActivity(Intent.createChooser(shareIntent, "Share")); 
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(num == 4){
			try{
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, pic_save_http+"\n\n\n"+APP_MARKET);
				startActivity(Intent.createChooser(shareIntent, "Share")); 
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
    }

	private void saveImageFile(Bitmap bm, String title) throws IOException {
        // mkdir creates only the last directory level, so the parent of pic_path must already
        // exist or the stream opening below fails with an IOException.
        File dirFile = new File(pic_path);
        if(!dirFile.exists()){ 
    		dirFile.mkdir();
    	}
        
        // A second call with the same timestamp overwrites the earlier file of that name.
        File myFile = new File(pic_path + title + ".jpg");
        BufferedOutputStream bos 
                              = new BufferedOutputStream(new FileOutputStream(myFile));
        // Quality is 80 on the 0 to 100 JPEG scale.
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            // Runs even when compress or flush throws, so the file handle is released before the
            // IOException reaches save.
            bos.close();
        }
    }
    
	/**
	 * BroadcastReceiver receiver for the finish uploading new photo
	 * Set visibility of different button according to different state
	 */
	private final BroadcastReceiver uploadFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// RESULT "YES" is the only success value; any other string takes the failure branch.
        	String result = intent.getStringExtra("RESULT");
        	// This local num comes from the broadcast and shadows the field, so the branch follows
        	// the service's NUMBER, not the screen's category.
        	int num = intent.getIntExtra("NUMBER", 0);
        	
        	if(result.equals("YES")){
        		if(num == 1){
	        		// Setting flag first turns the two buttons into Share and Save for their click
	        		// listeners.
	        		flag = true;
	        		btnOKorSave.setText("Share");
	        		btnCancelorShare.setText("Save");
	        		sendAnMessage(1);
	        		// The service's bitmap and links replace the local ones, so share and save
	        		// then use the server's versions.
	        		image = UploadFileService.image;
	        		upload_image.setImageBitmap(UploadFileService.image);
	        		pic_save_http = UploadFileService.pic_save_http;
	        		pic_more_http = UploadFileService.pic_more_http;        
        		}
        		else if(num == 4){
        			flag = true;
	        		btnOKorSave.setText("Share");
	        		btnCancelorShare.setText("Save");
	        		sendAnMessage(1);
	        		image = UploadFileService.image;
	        		upload_image.setImageBitmap(UploadFileService.image);
	        		pic_save_http = UploadFileService.pic_save_http;
	        		pic_more_http = UploadFileService.pic_more_http;        
        		}
        	}
        	else{
        		// flag stays false so the buttons keep acting as Submit and Cancel and the user
        		// can pick another photo after message -1.
        		flag = false;
        		Toast.makeText(PicActivity.this, "The photo can not recognized, please select another one!", Toast.LENGTH_LONG).show();
        		sendAnMessage(-1);
        	}
        }
    };
	
  	@Override
      public void onCreate(Bundle savedInstanceState) {
          // The title bar must be removed before setContentView, or requestWindowFeature throws.
          super.onCreate(savedInstanceState);
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.pic);
          upload_image = (ImageView)findViewById(R.id.upload_image);
          flag = false;
          
          // NUM selects the category: 1 labels the screen from MyActivity.mainlistName and 4 from
          // favo_listName; with no extras num stays 0 and title is never looked up.
          Bundle extras = getIntent().getExtras();
          if (extras != null) {
              num = extras.getInt("NUM"); 
              if(num == 1){
            	  title = (TextView)findViewById(R.id.name3);
            	  title.setText(MyActivity.mainlistName.get(MyActivity.num));
              }
              else if(num == 4){
            	  title = (TextView)findViewById(R.id.name3);
            	  title.setText("Favorite > "+MyActivity.favo_listName.get(FavoActivity.num));
              }
          }

  		btnOKorSave = (Button)findViewById(R.id.upload_OK);
  		btnOKorSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // flag false means no successful upload yet, so this button submits; true means it
              // shares.
              if(flag){//share button
            	  sendAnMessage(2);
              }
              else{//OK button
            	  sendAnMessage(0);
            	  // The loading state (message 0) is shown first. uploadFinishReceiver later clears
            	  // it with message 1 on success or -1 on failure.
            	  addFileToUploadService();
              }
            }
          });
  		
  		// After an upload this button saves; before it, it shows an ad and closes the screen.
  		btnCancelorShare = (Button)findViewById(R.id.upload_Cancel);
  		btnCancelorShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              if(flag){//save button
            	  sendAnMessage(3);
              }
              else{//cancel button
            	  startAds();
            	  finish();
              }
            }
          });
  		
  		// Back always shows an ad and closes, whatever the upload state.
  		back = (Button)findViewById(R.id.pic_back);
  		back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              startAds();
              finish();
            }
          });
  		
  		// Hides both buttons and resets their labels, so a new pick returns them to Submit/Cancel;
  		// they stay hidden until message 4 or an upload result shows them again.
  		selete = (Button)findViewById(R.id.pic_selete);
  		selete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	btnOKorSave.setVisibility(View.INVISIBLE);
            	btnCancelorShare.setVisibility(View.INVISIBLE);
            	btnOKorSave.setText("Submit");
	        	btnCancelorShare.setText("Cancel");
        	    myShowDialg();   
            }
          });
  		
  		// Both buttons start hidden until a photo has been picked.
  		btnOKorSave.setVisibility(View.INVISIBLE);
    	btnCancelorShare.setVisibility(View.INVISIBLE);
  		
  		// Set the BroadcastReceiver
  		IntentFilter filter = new IntentFilter(ACTION_FINISH);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(uploadFinishReceiver, filter);
        
        //Loading 
  		imageView = (ImageView) findViewById(R.id.imageview1);
  		imageView.setVisibility(View.INVISIBLE);
	    // Eight frames named progress_1 to progress_8, 100 ms each, loop as an 800 ms spinner; a
	    // missing name yields id 0 and getDrawable throws.
	    animationDrawable = new AnimationDrawable();
	    int id;
	    for (int i = 1; i <= 8; i++) {
	    	id = getResources().getIdentifier("progress_" + i, "drawable", getPackageName());
	    	animationDrawable.addFrame(getResources().getDrawable(id), 100);
	    }
	    animationDrawable.setOneShot(false);
	    imageView.setImageDrawable(animationDrawable);
	 
	    // Let user select the picture in the beginning
	    if(SELETE){
	    	// The source dialog opens right away, so the user begins by choosing camera or albums.
	    	myShowDialg();
	    }
	    
	    // Starts loading an interstitial now so it may be ready when the user leaves.
	    ads();
	}
  	
    /**
     * Each call builds a new InterstitialAd and loads it; startAds calls this again after a show
     * so a fresh ad can load for the next exit.
     */
    private void ads() {
		// Create the interstitial.
    	interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    interstitial.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdLoaded() {
	    	}
	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    	}
	    });
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
  	}
    
    /**
     * If no ad has finished loading, nothing is shown and the exit goes on.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
    
    /**
     * Example: the first exit shows the interstitial and reloads, the next calls StartApp's
     * back-pressed ad, and the third shows an interstitial again.
     */
    private void startAds(){
    	if(ADS_FLAG){
    		ADS_FLAG = false;
    		displayInterstitial();
    		ads();
    	}
    	else{
    		startAppAd.onBackPressed();
    		ADS_FLAG = true;
    	}
    }
  	
  	@Override
  	public void onPause() {
  		super.onPause();
  		// StartApp is paused and resumed with the activity so its ad state follows the screen.
  		startAppAd.onPause();
  	}
  	 
  	@Override
  	public void onResume() {
  		super.onResume();
  		startAppAd.onResume();
  	}
  	
  	@Override
  	protected void onDestroy() {
  		// SELETE goes back to true so the next instance opens the picker dialog again.
  		SELETE = true;
  		unregisterReceiver(uploadFinishReceiver);
  		super.onDestroy();
  	}
  	
  	/**
  	 * Send the picture to the service in order to store it to the server
  	 */
  	private void addFileToUploadService() {
  		// Fields come from TwoActivity for num 1 and FavoActivity for num 4; the upload side reads
  		// TITLE, URL, ADDFILEPATH, TAG and WHO from this broadcast.
  		if(num == 1){
  			Intent intentAddFile = new Intent(ACTION);
	        intentAddFile.putExtra("TITLE", TwoActivity.pic_title);
	        intentAddFile.putExtra("URL", TwoActivity.pic_http); // where you store the file
	        // path was set by onActivityResult before the Submit button could appear.
	        intentAddFile.putExtra("ADDFILEPATH", path); // where you UP the file
	        intentAddFile.putExtra("TAG", TwoActivity.pic_tag);
	        intentAddFile.putExtra("WHO", ACTION_NEW_WHO);
	        sendBroadcast(intentAddFile);
  		}
  		else if (num == 4){
  			Intent intentAddFile = new Intent(ACTION);
	        intentAddFile.putExtra("TITLE", FavoActivity.pic_title);
	        intentAddFile.putExtra("URL", FavoActivity.pic_http); // where you store the file
	        intentAddFile.putExtra("ADDFILEPATH", path); // where you UP the file
	        intentAddFile.putExtra("TAG", FavoActivity.pic_tag);
	        intentAddFile.putExtra("WHO", ACTION_FAVO_WHO);
	        sendBroadcast(intentAddFile);
  		}
  		
    }
   
    /**
     * If user click on the back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back closes the screen through startAds and returns true; other keys get the default
    	// handling.
    	boolean consumed = false;

        // You can consume the event based on the keyCode and/or the event.
        // Call the original method if you don't.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back is ignored while the loading animation is shown
        	if (imageView.getVisibility() != View.VISIBLE) {
        		startAds();
        		finish();
        		consumed = true;
        	}
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }
    
    /**
     * Check if the SDcard is available
     * @return true for available
     */
    public static boolean isHasSdcard() {
	    // Only the MEDIA_MOUNTED state counts; read-only or removed storage returns false.
	    String status = Environment.getExternalStorageState();
	    if (status.equals(Environment.MEDIA_MOUNTED)) {
	        return true;
	    } else
	        return false;
	}
    
    /**
     * A dialog with selecting to catch outside pictures
     * These two methods creates a dialog for user to choose to catch photo from where 
     */
    private int[] imgIds = new int[] {
    		R.drawable.menu_camera,
    		R.drawable.menu_gallery,
      };
    
    /**
     * Labels parallel to imgIds: index 0 is the camera and 1 the gallery, matching the which
     * values handled in myShowDialg; getCount uses imgIds.length, so both arrays must stay the
     * same length.
     */
    private String[] str = new String[] {
    		"Camera",
  			"Albums", 
  	  };
    
    
    
    /**
     * The camera needs mounted external storage and uses request code 2, the gallery uses request
     * code 1, and onActivityResult tells the two apart by these codes.
     */
    private void myShowDialg(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
    	builder.setTitle("Select a photo from");  

    	BaseAdapter adapter = new ListItemAdapter(); 

    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialogInterface, int which) {
    		   if(which==0){// camera
    			   	if (Environment.getExternalStorageState().equals(
    	                    Environment.MEDIA_MOUNTED)) {
    	                // mkdirs creates any missing parent directories of the Pictrue folder
    	                // under external storage.
    	                File path = new File(SDCARD_ROOT_PATH
    	                        + SAVE_PATH_IN_SDCARD);
    	                if (!path.exists()) {
    	                    path.mkdirs();
    	                }
    	                try {
    	                	// Cleared only once a picker is actually launched; the storage-missing
    	                	// branch leaves it as it is.
    	                	SELETE = false;
    	                	Intent intent = new Intent(
    	                                MediaStore.ACTION_IMAGE_CAPTURE);
    	                	intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    	                	startActivityForResult(intent, 2);
    	                } catch (Exception e) {
    	                    e.printStackTrace();
    	                }
    	            } else {
    	                Toast.makeText(getApplicationContext(), "There is no SDcard, please check !",
    	                        Toast.LENGTH_SHORT).show();
    	            }
    		   }
    		   else if(which==1){// gallery 
    			   try {
    				   SELETE = false;
    	                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	                intent.setType("image/*");
    	                // Wrapped in a chooser so the user can pick among every app that returns
    	                // image content.
    	                startActivityForResult(Intent.createChooser(intent, "Get a Photo"),
    	                        1);
    	            } catch (Exception e) {
    	                e.printStackTrace();
    	            }
    		   }
    		}
    	};
    	builder.setAdapter(adapter, listener);  

    	// Cancel only dismisses the dialog; the buttons stay hidden and nothing is picked.
    	builder.setNegativeButton("Cancel",                                  
    		new DialogInterface.OnClickListener() {            
    		public void onClick( DialogInterface dialog, int which) {               
    		 
    		}                
    	});  

    	builder.create().show(); 
    }
    
    /**
     * Feeds the dialog list one row per entry of imgIds, each drawn as a TextView with the icon on
     * the left.
     */
    class ListItemAdapter extends BaseAdapter{  
  	  

  	      public int getCount()  
  	      {   
  	    	return imgIds.length;
  	      }  
  	  
  	      public Object getItem(int position)  
  	      {   
  	    	// The dialog reports clicks by position, so no item objects or ids are needed.
  	    	return null;
  	      }  
  	  
  	      public long getItemId(int position)  
  	      {  
  	          return 0;  
  	      }  
  	      
  	      public View getView(int position, View convertView, ViewGroup parent)  
  	      {  
  	          // A new TextView is built for every row and convertView is ignored, which is fine
  	          // for a two-row list.
  	          TextView textView = new TextView(PicActivity.this);  
  	          textView.setText(str[position]);  
  	          textView.setTextSize(20);  
  	          AbsListView.LayoutParams layoutParams  
  	                  = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  
  	                                                  ViewGroup.LayoutParams.WRAP_CONTENT);  
  	          textView.setLayoutParams(layoutParams);  
  	          textView.setGravity(Gravity.CENTER_VERTICAL);  
  	          textView.setMinHeight(65);  
  	          textView.setTextColor(Color.argb(255, 0, 134, 139));
  	          textView.setCompoundDrawablesWithIntrinsicBounds(imgIds[position], 0, 0, 0); 
  	          textView.setPadding(15,0,15,0);
  	          textView.setCompoundDrawablePadding(15); 
  	          return textView;  
  	      }  
  	  }
    
    
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Cancelled or failed pickers fall through to super without touching image or path.
  		if(resultCode==RESULT_OK){ 
  			// Code 1 is the gallery; code 2 below is the camera.
  			if (requestCode == 1) {
  			   if (data != null) {
  			    // With a content URI the full bitmap is read; with no URI the code falls back to
  			    // the small "data" bitmap in the extras.
  			    Uri mImageCaptureUri = data.getData();
  			    if (mImageCaptureUri != null) {
  			     try {
  			      // 通过ContentProvider来获取数据
  			      image = MediaStore.Images.Media.getBitmap(getContentResolver(),
  			        mImageCaptureUri);
  			      
  			   			 
  			      // If the provider gives a file path, that original file is uploaded as is;
  			      // otherwise a scaled copy is written and uploaded instead.
  			      path = getRealPathFromURI(data.getData());
  			   			 if(path != null){
  			   				sendAnMessage(4);
  			   			 }
  			   			 else{
  			   				 int width = image.getWidth();
  			    		        int height = image.getHeight();
  			    		        int newWidth = 480;
  			    		    	// Integer division: a 1001x750 picture gives 750*480/1001 = 359
  			    		    	// (from 359.6), so the height scale differs slightly from
  			    		    	// 480/1001.
  			    		    	int newHeight = height * newWidth/width;    
  			    		        float scaleWidth = ((float) newWidth) / width;
  			    		        float scaleHeight = ((float) newHeight) / height;
  			    		        // createa matrix for the manipulation
  			    		        Matrix matrix = new Matrix();
  			    		        // resize the bit map
  			    		        matrix.postScale(scaleWidth, scaleHeight);
  			    		        // The filter flag smooths the resized bitmap; the original image
  			    		        // is still what gets displayed.
  			    		        Bitmap bm = Bitmap.createBitmap(image, 0, 0,
  			    		                          width, height, matrix, true); 
  			   				
  			   				if (image != null) {
  					   				long time = System.currentTimeMillis();
  					   				String title=Long.toString(time);
  					    			saveSeleteImageFile(bm, title);
  					    			// The copy's path replaces the unreadable URI path, and the
  					    			// media scanner broadcast makes the new file show up in
  					    			// galleries.
  					    			path = pic_path + title+".jpg";
  	
  					    			//更新android缓存照片
  					    			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
  					    			sendAnMessage(4);
  				   			}
  			   			 }
  			     } catch (Exception e) {
  			    	 e.printStackTrace();
  			     }
  			    } else {
  			     try {
  			      Bundle extras = data.getExtras();
  			      if (extras != null) {
  			       // A camera app returns a small bitmap under "data" in the extras when no output
  			       // location was requested.
  			       image = extras.getParcelable("data");

  			       int width = image.getWidth();
  			       int height = image.getHeight();
  			       int newWidth = 480;
  			   	    int newHeight = height * newWidth/width; 
  			       float scaleWidth = ((float) newWidth) / width;
  			       float scaleHeight = ((float) newHeight) / height;
  			       // createa matrix for the manipulation
  			       Matrix matrix = new Matrix();
  			      // resize the bit map
  			       matrix.postScale(scaleWidth, scaleHeight);
  			       Bitmap bm = Bitmap.createBitmap(image, 0, 0,
  			                         width, height, matrix, true); 
  			      
  			   if (image != null) {
  					long time = System.currentTimeMillis();
  					String title=Long.toString(time);
  	    			saveSeleteImageFile(bm, title);
  	    			path = pic_path + title+".jpg";
  	    			
  	    			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
  	    			
  	    			sendAnMessage(4);
  				}
  			      } 
  			     } catch (Exception e) {
  			    	 e.printStackTrace();
  			     } 
  			    }
  			   }
  			  }
  			 // Camera results always go through the 480-wide copy, with no attempt to use an
  			 // original file path.
  			 if(requestCode ==2 ){
  				if (data != null) {
 			   	    Uri mImageCaptureUri = data.getData();
 			   	    if (mImageCaptureUri != null) {
 			   	     try {
 			   	      // 通过ContentProvider来获取数据
 			   	      image = MediaStore.Images.Media.getBitmap(getContentResolver(),
 			   	        mImageCaptureUri);
 			   		        // Same 480-pixel-wide scaling as the gallery branch; for example,
 			   		        // 1200x1600 gives 480x640, a 0.4 scale on both axes.
 			   		        int width = image.getWidth();
					        int height = image.getHeight();
					        int newWidth = 480;
					    	int newHeight = height * newWidth/width;    
					        float scaleWidth = ((float) newWidth) / width;
					        float scaleHeight = ((float) newHeight) / height;
					        // createa matrix for the manipulation
					        Matrix matrix = new Matrix();
					        // resize the bit map
					        matrix.postScale(scaleWidth, scaleHeight);
					        Bitmap bm = Bitmap.createBitmap(image, 0, 0,
					                          width, height, matrix, true); 
					        
 				   		        if (image != null) {
			   				long time = System.currentTimeMillis();
			   				String title=Long.toString(time);
			    			saveSeleteImageFile(bm, title);
			    			path = pic_path + title+".jpg";
			    			
			    			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
			   			
			    			sendAnMessage(4);
			   				}
 			   	     } catch (Exception e) {
 			   	    	 e.printStackTrace();
 			   	     }
 			   	    } else {
 			   	     try {
 			   	      // Any exception in either branch is printed and message 4 is never sent, so
 			   	      // the buttons stay hidden.
 			   	      Bundle extras = data.getExtras();
 			   	      if (extras != null) {
 			   	       image = extras.getParcelable("data");
 			   	       
 			   	       int width = image.getWidth();
				       int height = image.getHeight();
				       int newWidth = 480;
				   	    int newHeight = height * newWidth/width; 
				       float scaleWidth = ((float) newWidth) / width;
				       float scaleHeight = ((float) newHeight) / height;
				       // createa matrix for the manipulation
				       Matrix matrix = new Matrix();
				      // resize the bit map
				       matrix.postScale(scaleWidth, scaleHeight);
				       Bitmap bm = Bitmap.createBitmap(image, 0, 0,
				                         width, height, matrix, true);  
 			   	      
 			   	 if (image != null) {
 							long time = System.currentTimeMillis();
 							String title=Long.toString(time);
 			    			saveSeleteImageFile(bm, title);
 			    			path = pic_path + title+".jpg";
 			    			
 			    			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
 			    			
 			    			sendAnMessage(4);
 			 			}
 			   	      } 
 			   	     } catch (Exception e) {
 			   	   	 e.printStackTrace();
 			   	    } 
 			   	    }
 			   	   }
 			  }
  		} 
  		// Runs for every request and result code after the local handling.
  		super.onActivityResult(requestCode, resultCode, data);
  	}
  	
  	
    /**
     * Looks up the provider's DATA column for the URI; any failure, including a null cursor or a
     * missing column, lands in the catch and returns null, which sends the caller to the
     * scaled-copy path.
     */
    private String getRealPathFromURI(Uri contentUri) {
      String res = null;
     try
     {
    	 String[] proj = { MediaStore.Images.Media.DATA };
         // managedQuery lets the activity manage the cursor's lifecycle, so it is not closed here.
         Cursor cursor = managedQuery(contentUri, proj, null, null, null);
         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
         cursor.moveToFirst();
         res = cursor.getString(column_index);
     }catch (Exception e) {
	 	 e.printStackTrace();
	 }   
         return res;
     }
    
    /**
     * Writes the scaled pick as an 80-quality JPEG under pic_path; onActivityResult builds the
     * same pic_path + title + ".jpg" string to set path.
     */
    private void saveSeleteImageFile(Bitmap bm, String title) throws IOException {
        File dirFile = new File(pic_path);
        if(!dirFile.exists()){
    		dirFile.mkdir();
    	}
        
        // The name must match what the caller reassembles into path, or the upload would point at
        // a missing file.
        File myFile = new File(pic_path + title + ".jpg");
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }
    
  		
  	
}
