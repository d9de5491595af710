package com.garnorex.funframe;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts FunFrame with Robolectric as the host, against the frame server stand-in, and prints
 * what the home screen lists. An example, kept out of the test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.server(true);
        MyActivity home = Host.launch();
        ListView rows = home.findViewById(R.id.you_list);
        // Waits until every adapter row has a child view and, when there are rows, the first row's
        // picture is set; only that picture is awaited, so later rows may still print without
        // [picture].
        Host.waitFor(() -> rows.getChildCount() == rows.getCount()
                && (rows.getCount() == 0 || ((ImageView) rows.getChildAt(0).findViewById(R.id.item_picture)).getDrawable() != null));
        System.out.println("FunFrame home screen, " + rows.getCount() + " categories:");
        // After the wait, the child count equals the row count.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.item_name);
            ImageView picture = rows.getChildAt(i).findViewById(R.id.item_picture);
            System.out.println("  " + name.getText() + (picture.getDrawable() != null ? " [picture]" : ""));
        }
    }
}
