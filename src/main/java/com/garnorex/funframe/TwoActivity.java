/*
 * Shows the frames of the category at the static URL. onCreate sets up an empty list, downloads
 * URL off the UI thread, parses the text with fill into MyActivity's three mainlist lists and
 * refills the adapter from them. A tap records the row in MyActivity.num and the static pic fields
 * and opens PicActivity with NUM 1. A long press appends the row's three values to the favorite
 * lists. StartActivity also uses fill, for the catalogue.
 */
package com.garnorex.funframe;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * The frames of one category, read from URL into MyActivity's main lists. A tap opens the frame
 * in PicActivity, a long press adds it to the favorites.
 */
public class TwoActivity extends Activity
{
	public static String URL,pic_title,pic_http,pic_tag;
	private BookItemOneAdapter adapter;

	/**
	 * Fills the three lists from the server's lines "picture TAB name TAB url", from line first on.
	 */
	static void fill(String[] lines,int first,List<String> pictures,List<String> names,List<String> https){
		pictures.clear();
		names.clear();
		https.clear();
		for(int i=first;i<lines.length;i++){
			String[] fields=lines[i].split("\t");
			// Lines with fewer than three fields are skipped, so a blank line adds nothing. A
			// failed download is read as an empty string, giving one empty line, so all three
			// lists end up empty. Extra fields are ignored. For "a\tb\tc\r" only the URL is
			// trimmed, to "c".
			if(fields.length>=3){
				pictures.add(fields[0]);
				names.add(fields[1]);
				https.add(fields[2].trim());
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frames);
		ListView listView=(ListView)findViewById(R.id.frame_list);
		adapter=new BookItemOneAdapter(this,listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				MyActivity.num=position;
				pic_title=MyActivity.mainlistName.get(position);
				pic_http=MyActivity.mainlistHttp.get(position);
				pic_tag=MyActivity.mainlist.get(position);
				Intent intent=new Intent(TwoActivity.this,PicActivity.class);
				intent.putExtra("NUM",1);
				startActivity(intent);
			}});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id){
				MyActivity.favo_list.add(MyActivity.mainlist.get(position));
				MyActivity.favo_listName.add(MyActivity.mainlistName.get(position));
				MyActivity.favo_listHttp.add(MyActivity.mainlistHttp.get(position));
				return true;
			}});
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params){
				return new MyHttpGet(URL).httpSGet();
			}
			@Override
			protected void onPostExecute(String result){
				fill((result==null?"":result).split("\n"),0,MyActivity.mainlist,MyActivity.mainlistName,MyActivity.mainlistHttp);
				// The adapter's lists are rebuilt from mainlist, so a row's position is the index
				// the click handlers read from mainlist.
				adapter.clean();
				for(int i=0;i<MyActivity.mainlist.size();i++){
					adapter.addBook(MyActivity.mainlistName.get(i),MyActivity.mainlistHttp.get(i),MyActivity.mainlist.get(i),1);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
