package com.garnorex.funframe;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FunFrame's jobs, each from the app's start, against the frame server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunFrameTest {
    @Before
    public void setUp() throws Exception {
        MyActivity.key = null;
        for (java.util.List<String> list : java.util.List.of(MyActivity.list, MyActivity.listName, MyActivity.listHttp,
                MyActivity.mainlist, MyActivity.mainlistName, MyActivity.mainlistHttp,
                MyActivity.favo_list, MyActivity.favo_listName, MyActivity.favo_listHttp)) {
            list.clear();
        }
        for (String name : new String[] {"favo.xml", "favoname.xml", "favohttp.xml"}) {
            new File("/data/data/com.garnorex.funframe/files/" + name).delete();
        }
        Host.server(true);
    }

    @After
    public void tearDown() {
        Host.finishAll();
    }

    @Test
    public void startListsTheCatalogueOnTheHome() throws Exception {
        MyActivity home = Host.launch();
        ListView rows = home.findViewById(R.id.you_list);
        assertEquals(3, rows.getCount());
        assertEquals("Nature", rows.getAdapter().getItem(1));
        assertEquals("1", MyActivity.key);
    }
}
