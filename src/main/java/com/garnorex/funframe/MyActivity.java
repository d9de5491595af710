/*
 * Main list screen of the app. onCreate requests an interstitial ad that shows itself once loaded,
 * registers for push messages, and reads three favourite files into static lists. It then starts
 * the app's own service and fills the list from the static list, listName and listHttp. Tapping a
 * row passes that row's address to TwoActivity through static fields and opens it. The back key
 * either exits or first offers a market search dialog, and onPause writes the favourite lists back
 * to disk.
 */
package com.garnorex.funframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MyActivity extends Activity
{
	/**
	 * The app's private files directory; every read and write method creates it with mkdir if it
	 * is missing before opening its file.
	 */
	private static final String PATH ="/data/data/com.garnorex.funframe/files/";
	/**
	 * Each favourite file stores one Uri-encoded entry per line: favohttp.xml backs favo_listHttp,
	 * favoname.xml backs favo_listName and favo.xml backs favo_list.
	 */
	private static final String FAVOHTTPPATH ="/data/data/com.garnorex.funframe/files/favohttp.xml";
	private static final String FAVONAMEPATH ="/data/data/com.garnorex.funframe/files/favoname.xml";
	private static final String FAVOPATH ="/data/data/com.garnorex.funframe/files/favo.xml";
	private static final String APP_MARKET = "market://details?id=com.garnorex.funframe";
	private ListView listView=null;
	private Button rate,favo;
	/**
	 * Position of the last tapped row, recorded just before TwoActivity is started.
	 */
	public static int index;
	AsyncTask<Void, Void, Void> mRegisterTask;
	BookItemOneAdapter adapter;
	public static List<String> mainlist=new ArrayList<String>();
	public static List<String> mainlistName=new ArrayList<String>();
	public static List<String> mainlistHttp=new ArrayList<String>();

	/**
	 * reload reads these three at the same index for i below list.size(), so listName and listHttp
	 * must hold at least that many entries or get throws IndexOutOfBoundsException.
	 */
	public static List<String> list=new ArrayList<String>();
	public static List<String> listName=new ArrayList<String>();
	public static List<String> listHttp=new ArrayList<String>();

	/**
	 * Being static, these lists outlive any one activity instance within the process, which is why
	 * each read method clears its list before appending.
	 */
	public static List<String> favo_list=new ArrayList<String>();
	public static List<String> favo_listName=new ArrayList<String>();
	public static List<String> favo_listHttp=new ArrayList<String>();
	public static String key,type;
	public static int num;

	public static String URL_MARKET="market://search?q=pub:";

	private StartAppAd startAppAd = new StartAppAd(this);
	private InterstitialAd interstitial;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
		   // The constant comes first so a null key takes the plain exit path instead of throwing.
		   if ("1".equals(key))
		   {
		      new AlertDialog.Builder(this)
	            .setIcon(R.drawable.google_play)
	            .setTitle("Developer's Funny Apps")
	            .setNegativeButton("Ok", new DialogInterface.OnClickListener()
	              {
	                 public void onClick(DialogInterface dialog, int which)
	                 {
	                	Uri u = Uri.parse(URL_MARKET);  
	           		    Intent it = new Intent(Intent.ACTION_VIEW, u);
	           		    startActivity(it); 
	                 }
	            })
	            .setPositiveButton("Exit", new DialogInterface.OnClickListener()
	              {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                   startAppAd.onBackPressed();
	                   finish();
	                }
	            }).show();      
		   }
		   else
		   {	 
			  startAppAd.onBackPressed();
			  finish();	   
		   }   
		   // Consuming the key stops default back handling, so while the dialog is up the activity
		   // stays open until Exit is chosen.
		   result = true;  
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	@Override
	protected void onDestroy(){
		if(mRegisterTask != null){
			// Interrupts a server registration still running; the field is already null once
			// onPostExecute has run.
			mRegisterTask.cancel(true);
		}
		// Any exception from the registrar is swallowed so that super.onDestroy is still reached.
		try{
			GCMRegistrar.onDestroy(this);
		}
		catch(Exception e){}	
		super.onDestroy();
	}
	public void addGCM(){	
		CheckPackage cp=new CheckPackage();
		// Registration is attempted only when CheckPackage reports com.google.android.gsf as
		// installed; otherwise nothing happens.
		if(cp.isInstall("com.google.android.gsf",this)){	
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty id means the device has no registration yet, so one is requested; an
			// existing id is instead sent to the server on a background thread.
			if(regId.equals("")){
				GCMRegistrar.register(this,"YOUR_GCM_SENDER_ID");	
			}
			else{	      
				mRegisterTask=new AsyncTask<Void,Void,Void>(){	    		   
					@Override
					protected Void doInBackground(Void... params){	    			
						boolean registered=ServerUtilities.register(MyActivity.this,regId);
						// When the server rejects the id, the device is also unregistered from
						// GCM.
						if(!registered){
							GCMRegistrar.unregister(MyActivity.this);
						}	  
						return null;
					}   
					@Override
					protected void onPostExecute(Void result){
						// Clearing the field tells onDestroy there is no task left to cancel.
						mRegisterTask=null;
					}
				};	       
				mRegisterTask.execute();	      
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, because Android throws once content has been added to
		// the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listapp);
	    interstitial=new InterstitialAd(this);
	    interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
	    // The ad is shown as soon as it finishes loading; a failed load is ignored and the screen
	    // stays as it is.
	    interstitial.setAdListener(new AdListener() {
	        public void onAdLoaded() {
	            displayInterstitial();
	        }

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
	    });
	    // Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();	 
	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);
	    
	      addGCM();
	      // Read before the list is built, replacing anything the static lists held from an
	      // earlier instance.
	      readFavo(FAVOPATH);
	      readFavoName(FAVONAMEPATH);
	      readFavoHttp(FAVOHTTPPATH);
	   
	      Intent serviceIntent=new Intent();
		  serviceIntent.setAction("com.garnorex.funframe.service");
		  // Setting the package makes the action resolve only to a service inside this app.
		  serviceIntent.setPackage(getPackageName());
		  startService(serviceIntent);
	         
	      listView=(ListView)findViewById(R.id.you_list); 	      
	      listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		  public void onItemClick(AdapterView<?> parent,View view,int position,long id){
	    	  // The position indexes listHttp directly, which matches because reload adds rows in
	    	  // list order starting at 0.
	    	  TwoActivity.URL=listHttp.get(position);
	    	  index = position;
		      Intent intent=new Intent(MyActivity.this,TwoActivity.class);
		      startActivity(intent);
		                     
		  }});
	      
	      rate=(Button)findViewById(R.id.rate);
	      rate.setOnClickListener(new View.OnClickListener(){
	         @Override
	         public void onClick(View v)
	         {
	            Uri u = Uri.parse(APP_MARKET);  
	  		    Intent it = new Intent(Intent.ACTION_VIEW, u);
	  		    startActivity(it); 		    	     	
	         }
	      });
	      
	      favo=(Button)findViewById(R.id.favo);
	      favo.setOnClickListener(new View.OnClickListener(){
	         @Override
	         public void onClick(View v)
	         {
	        	Intent intent=new Intent(MyActivity.this,FavoActivity.class);
			    startActivity(intent);              
	         }
	      }); 
	      
	      adapter=new BookItemOneAdapter(this,listView);	      		    
		  listView.setAdapter(adapter);
		   
		  // reload fills the adapter from the static lists and notifyDataSetChanged then redraws
		  // the rows.
		  reload();  
		  adapter.notifyDataSetChanged();
		  
		  StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID");		  		  	  	 
	}
	
	public void displayInterstitial() {
	    // Showing is skipped unless loading has completed; the ad listener calls this from
	    // onAdLoaded.
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    }
	}   
	private void reload(){  	 
		// Clearing first keeps repeated calls from duplicating rows.
		adapter.clean();		
		int len=list.size();
		for(int i=0;i<len;i++){	 
			adapter.addBook(listName.get(i),listHttp.get(i),list.get(i),1);	 
		}	
	}
	   
	@Override
	public void onPause(){
   	   super.onPause();
   	   // Saving here writes the favourite lists every time this screen leaves the foreground, so
   	   // they survive the process being killed afterwards.
   	   writeFavo(FAVOPATH);
   	   writeFavoName(FAVONAMEPATH);
   	   writeFavoHttp(FAVOHTTPPATH);
   	   startAppAd.onPause();
	}   
	private void readFavoName(String path){
		File dirFile=new File(PATH);
		if(!dirFile.exists()){
			// mkdir creates only the last directory level, which is enough here because its parent
			// is the app's own data directory.
			dirFile.mkdir();
		}
		
	    if(!favo_listName.isEmpty()){
	    	favo_listName.clear();
	    }
		try{
			FileInputStream instream=new FileInputStream(path);
			InputStreamReader inputreader=new InputStreamReader(instream);
			BufferedReader buffreader=new BufferedReader(inputreader);
			String str;		
			// readLine strips the "\r\n" written by writeFavoName and Uri.decode undoes
			// Uri.encode, so an entry holding a line break comes back whole.
			while((str=buffreader.readLine())!=null){
				favo_listName.add(Uri.decode(str));
			}
			buffreader.close();
		}
		catch(FileNotFoundException e){
			// On first launch the file does not exist yet, so the list simply stays empty.
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private void readFavo(String path){
		File dirFile=new File(PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		
	    if(!favo_list.isEmpty()){
	    	favo_list.clear();
	    }
		try{
			FileInputStream instream=new FileInputStream(path);
			InputStreamReader inputreader=new InputStreamReader(instream);
			BufferedReader buffreader=new BufferedReader(inputreader);
			String str;		
			while((str=buffreader.readLine())!=null){
				// Same one-entry-per-line format as readFavoName, filling favo_list.
				favo_list.add(Uri.decode(str));
			}
			buffreader.close();
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private void readFavoHttp(String path){
		File dirFile=new File(PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		
	    if(!favo_listHttp.isEmpty()){
	    	favo_listHttp.clear();
	    }
		try{
			FileInputStream instream=new FileInputStream(path);
			InputStreamReader inputreader=new InputStreamReader(instream);
			BufferedReader buffreader=new BufferedReader(inputreader);
			String str;		
			while((str=buffreader.readLine())!=null){
				// Same format again, filling favo_listHttp.
				favo_listHttp.add(Uri.decode(str));
			}
			buffreader.close();
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private void writeFavoName(String path){
		File dirFile=new File(PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		int len=favo_listName.size();
		File write=new File(path);
		try{
			// FileWriter without append truncates the file, so it is rewritten from the list each
			// time; an empty list leaves an empty file.
			BufferedWriter bw=new BufferedWriter(new FileWriter(write));
			for(int i=0;i<len;i++){
			   // Encoding turns spaces and line breaks inside an entry into escapes, so each entry
			   // fills exactly one line; for example "a b\nc" is written as "a%20b%0Ac".
			   bw.write(Uri.encode(favo_listName.get(i))+"\r\n");
			}
			bw.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}		
	}
	private void writeFavo(String path){
		File dirFile=new File(PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		int len=favo_list.size();
		File write=new File(path);
		try{
			BufferedWriter bw=new BufferedWriter(new FileWriter(write));
			for(int i=0;i<len;i++){
			   // Same encoded one-line-per-entry layout as writeFavoName, from favo_list.
			   bw.write(Uri.encode(favo_list.get(i))+"\r\n");
			}
			bw.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}		
	}
	private void writeFavoHttp(String path){
		File dirFile=new File(PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		int len=favo_listHttp.size();
		File write=new File(path);
		try{
			BufferedWriter bw=new BufferedWriter(new FileWriter(write));
			for(int i=0;i<len;i++){
			   // Same layout again, from favo_listHttp.
			   bw.write(Uri.encode(favo_listHttp.get(i))+"\r\n");
			}
			bw.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}		
	}
	@Override
	public void onResume(){
	   super.onResume();
  	   // Forwards resume to the StartApp ad object, pairing with the onPause call.
  	   startAppAd.onResume();	       
	}
}
