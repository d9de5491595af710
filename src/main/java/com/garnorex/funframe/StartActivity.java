package com.garnorex.funframe;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

/**
 * The launcher. Loads the catalogue from the frame server off the UI thread into MyActivity's
 * lists and key, then opens the home screen. Without the server the home opens empty.
 */
public class StartActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params){
				return new MyHttpGet(getString(R.string.server_url)+"catalog").httpSGet();
			}
			@Override
			protected void onPostExecute(String result){
				// Null means no connection or a status other than 200; the home still opens, with
				// empty lists.
				if(result==null){
					Toast.makeText(StartActivity.this,"Can not connect to the server, please try again later!",Toast.LENGTH_LONG).show();
				}
				else{
					// The first line is the key, then a category a line.
					String[] lines=result.split("\n");
					// split always yields at least one element, so lines[0] exists even for an
					// empty body.
					MyActivity.key=lines[0].trim();
					TwoActivity.fill(lines,1,MyActivity.list,MyActivity.listName,MyActivity.listHttp);
				}
				startActivity(new Intent(StartActivity.this,MyActivity.class));
				// Finished so that back on the home does not return to this screen.
				finish();
			}
		}.execute();
	}
}
