/*
 * Lists the frames in MyActivity's three favo lists, which share an index. A tap copies the chosen
 * frame's title, URL and picture into the static fields and opens PicActivity with NUM 4.
 */
package com.garnorex.funframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The favorite frames, from MyActivity's favo lists. A tap opens the frame in PicActivity.
 */
public class FavoActivity extends Activity
{
	public static int num;
	public static String pic_title,pic_http,pic_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frames);
		ListView listView=(ListView)findViewById(R.id.frame_list);
		BookItemOneAdapter adapter=new BookItemOneAdapter(this,listView);
		for(int i=0;i<MyActivity.favo_list.size();i++){
			adapter.addBook(MyActivity.favo_listName.get(i),MyActivity.favo_listHttp.get(i),MyActivity.favo_list.get(i),1);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// The adapter was filled from the favo lists in their own order, so the row
				// position indexes all three of them.
				num=position;
				pic_title=MyActivity.favo_listName.get(position);
				pic_http=MyActivity.favo_listHttp.get(position);
				pic_tag=MyActivity.favo_list.get(position);
				Intent intent=new Intent(FavoActivity.this,PicActivity.class);
				intent.putExtra("NUM",4);
				startActivity(intent);
			}});
	}
}
