/*
 * Shows one row per name with a picture downloaded from its URL, caching each Bitmap by URL.
 * getView tags the row's ImageView with its URL and shows the cached Bitmap. A URL not seen before
 * starts load, which decodes the download off the UI thread, caches it and sets it on whatever
 * view the ListView still has tagged with that URL. Callers fill the rows with addBook, then call
 * notifyDataSetChanged.
 */
package com.garnorex.funframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of a picture and a name. Each picture is fetched once off the UI thread and set on the
 * row's ImageView, which carries the picture's URL as its tag.
 */
public class BookItemOneAdapter extends BaseAdapter
{
	private Context context;
	private ListView listView;
	private List<String> names=new ArrayList<String>();
	private List<String> pictures=new ArrayList<String>();
	/**
	 * A null value means the download is running or has failed; in both cases the URL is not
	 * fetched again.
	 */
	private Map<String,Bitmap> bitmaps=new HashMap<String,Bitmap>();

	public BookItemOneAdapter(Context context,ListView listView){
		this.context=context;
		this.listView=listView;
	}
	public void clean(){
		names.clear();
		pictures.clear();
	}
	public void addBook(String name,String http,String picture,int type){
		names.add(name);
		pictures.add(picture);
	}
	public int getCount(){
		return names.size();
	}
	public Object getItem(int position){
		return names.get(position);
	}
	public long getItemId(int position){
		return position;
	}
	public View getView(int position,View convertView,ViewGroup parent){
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item,parent,false);
		}
		((TextView)convertView.findViewById(R.id.item_name)).setText(names.get(position));
		ImageView picture=(ImageView)convertView.findViewById(R.id.item_picture);
		String url=pictures.get(position);
		picture.setTag(url);
		// A null Bitmap clears the picture a recycled row still showed, until its own arrives.
		picture.setImageBitmap(bitmaps.get(url));
		if(!bitmaps.containsKey(url)){
			load(url);
		}
		return convertView;
	}
	private void load(final String url){
		// Putting null first keeps getView from starting a second download of this URL while this
		// one runs.
		bitmaps.put(url,null);
		new AsyncTask<Void,Void,Bitmap>(){
			@Override
			protected Bitmap doInBackground(Void... params){
				byte[] data=new MyHttpGet(url).httpGet();
				return data==null?null:BitmapFactory.decodeByteArray(data,0,data.length);
			}
			@Override
			protected void onPostExecute(Bitmap bitmap){
				bitmaps.put(url,bitmap);
				// A recycled row now tagged with another URL is not found here, so it keeps its
				// own picture.
				View view=listView.findViewWithTag(url);
				if(view!=null){
					((ImageView)view).setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
