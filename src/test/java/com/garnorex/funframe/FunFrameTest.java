/*
 * Drives the app end to end under Robolectric through Host. Each test launches it from its
 * launcher against the frame server Host runs, then runs the main looper until the background
 * downloads land. It checks what the screens, the activities' static fields and the server's log
 * show. setUp resets the static lists and key, deletes files in the app's data folder and brings
 * the server up, because statics and files outlive a single test. tearDown destroys every activity
 * and service opened. browse and openFrame take the path a user takes, from the home to a category
 * and on to a frame.
 */
package com.garnorex.funframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** FunFrame's jobs, each from the app's start, against the frame server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunFrameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's base URL as the app reads it; every expected URL below is built from it.
     */
    private final String server = app.getString(R.string.server_url);

    @Before
    public void setUp() throws Exception {
        // These statics stay set between tests in one process, so each test starts from a null key
        // and empty lists.
        MyActivity.key = null;
        for (List<String> list : Arrays.asList(MyActivity.list, MyActivity.listName, MyActivity.listHttp,
                MyActivity.mainlist, MyActivity.mainlistName, MyActivity.mainlistHttp,
                MyActivity.favo_list, MyActivity.favo_listName, MyActivity.favo_listHttp)) {
            list.clear();
        }
        // Deletes these files from the app's data folder, so a launch reads back nothing an
        // earlier test wrote.
        for (String name : new String[] {"favo.xml", "favoname.xml", "favohttp.xml"}) {
            new File("/data/data/com.garnorex.funframe/files/" + name).delete();
        }
        // Restarts the server if an earlier test stopped it; Host waits until its port accepts
        // connections.
        Host.server(true);
    }

    @After
    public void tearDown() {
        Host.finishAll();
    }

    @Test
    public void startListsTheCataloguePicturesAndNamesOnTheHome() throws Exception {
        MyActivity home = Host.launch();
        ListView rows = home.findViewById(R.id.you_list);
        assertEquals(3, rows.getCount());
        // The catalogue's first line becomes the key and is not counted among the three rows.
        assertEquals("1", MyActivity.key);
        assertEquals(server + "category/1", MyActivity.listHttp.get(1));
        // Pictures arrive asynchronously, so the looper runs until the rows are laid out and row 1
        // has a picture set.
        Host.waitFor(() -> rows.getChildCount() == 3 && picture(rows, 1) != null);
        assertEquals("Nature", ((TextView) rows.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
        assertEquals(0xff2e7d32, picture(rows, 1).getPixel(0, 0));
    }

    @Test
    public void startWithTheServerDownSaysSoAndOpensAnEmptyHome() throws Exception {
        // With the server stopped, StartActivity's download gives null, so it toasts and still
        // opens the home, whose list stays empty.
        Host.server(false);
        MyActivity home = Host.launch();
        assertEquals("Can not connect to the server, please try again later!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) home.findViewById(R.id.you_list)).getCount());
        // MyHttpGet returns null rather than throwing when nothing listens on the port.
        assertNull(new MyHttpGet(server + "catalog").httpGet());
    }

    @Test
    public void myHttpGetGivesTheBodyOnlyOnStatus200() {
        // httpSGet gives the body as text, which starts with the key line and then a catalogue
        // line.
        assertTrue(new MyHttpGet(server + "catalog").httpSGet().startsWith("1\nhttp"));
        byte[] png = new MyHttpGet(server + "thumb/f0").httpGet();
        assertEquals(64, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // A path the server does not serve gives null from both methods.
        assertNull(new MyHttpGet(server + "nothing").httpGet());
        assertNull(new MyHttpGet(server + "nothing").httpSGet());
    }

    @Test
    public void aCategoryListsItsFramesAFrameOpensThePhotoScreenALongPressKeepsIt() throws Exception {
        TwoActivity two = browse(1);
        // Tapping home row 1 set TwoActivity.URL to that row's listHttp entry, category/1.
        assertEquals(server + "category/1", TwoActivity.URL);
        ListView frames = two.findViewById(R.id.frame_list);
        assertEquals(2, frames.getCount());
        // Row 1 of this category is the frame Sea, whose URL is frame/3.
        click(frames, 1);
        PicActivity pic = Host.next(two, PicActivity.class);
        // NUM 1 marks a start from a category list; FavoActivity passes 4.
        assertEquals(1, pic.getIntent().getIntExtra("NUM", 0));
        assertEquals("Sea", ((TextView) pic.findViewById(R.id.name3)).getText().toString());
        assertEquals(server + "frame/3", TwoActivity.pic_http);

        // Rows must be laid out before getChildAt can return one to long-press.
        Host.waitFor(() -> frames.getChildCount() == 2);
        // Row 0 is Leaves, so each favorite list gains exactly its one value.
        assertTrue(frames.getChildAt(0).performLongClick());
        assertEquals(Arrays.asList("Leaves"), MyActivity.favo_listName);
        assertEquals(Arrays.asList(server + "frame/2"), MyActivity.favo_listHttp);
        assertEquals(Arrays.asList(server + "thumb/f2"), MyActivity.favo_list);
    }

    @Test
    public void aFavoriteOpensThePhotoScreenTitledFavorite() throws Exception {
        MyActivity home = Host.launch();
        // Puts Sea straight into the favorite lists, as a long press in a category would.
        favorite(server + "thumb/f3", "Sea", server + "frame/3");
        home.findViewById(R.id.favo).performClick();
        FavoActivity favo = Host.next(home, FavoActivity.class);
        ListView rows = favo.findViewById(R.id.frame_list);
        assertEquals(1, rows.getCount());
        click(rows, 0);
        PicActivity pic = Host.next(favo, PicActivity.class);
        // With NUM 4 the photo screen's title reads "Favorite > " followed by the frame name.
        assertEquals(4, pic.getIntent().getIntExtra("NUM", 0));
        assertEquals("Favorite > Sea", ((TextView) pic.findViewById(R.id.name3)).getText().toString());
        assertEquals(server + "frame/3", FavoActivity.pic_http);
    }

    @Test
    public void favoritesComeBackWholeAfterTheHomePauses() throws Exception {
        Host.launch();
        // A name with CR LF and a URL with & and = check that the values come back unchanged.
        favorite(server + "thumb/f0", "Two\r\nlines", server + "frame/0?a=1&b=2");
        favorite(server + "thumb/f4", "Balloons", server + "frame/4");
        // Finishing every activity pauses the home. Only the name list is then cleared, so the
        // next assertion passes only if the next launch reads the names back, in their order.
        Host.finishAll();
        MyActivity.favo_listName.clear();
        Host.launch();
        assertEquals(Arrays.asList("Two\r\nlines", "Balloons"), MyActivity.favo_listName);
        assertEquals(Arrays.asList(server + "frame/0?a=1&b=2", server + "frame/4"), MyActivity.favo_listHttp);
        assertEquals(Arrays.asList(server + "thumb/f0", server + "thumb/f4"), MyActivity.favo_list);
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        MyActivity home = Host.launch();
        home.findViewById(R.id.rate).performClick();
        // Rate starts an ACTION_VIEW intent for this package's store page.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garnorex.funframe", store.getDataString());
    }

    @Test
    public void backOnTheHomeAsksWithKeyOneAndFinishesOtherwise() throws Exception {
        MyActivity home = Host.launch();
        // Back with the key "1" from the catalogue opens a dialog and leaves the home running.
        back(home);
        assertFalse(home.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Developer's Funny Apps", shadowOf(dialog).getTitle().toString());
        // The dialog's negative button opens a store search.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://search?q=pub:", shadowOf(home).getNextStartedActivity().getDataString());

        // Keys "0" and null both let back finish the home at once.
        for (String key : new String[] {"0", null}) {
            MyActivity.key = key;
            // Opened directly, without StartActivity, so the key set just above is the one the
            // home sees.
            MyActivity other = Host.open(MyActivity.class, null);
            back(other);
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void aGalleryPhotoIsScaledTo480SavedAndShown() throws Exception {
        PicActivity pic = openFrame();
        // Item 1 of the source dialog is the gallery.
        pickFromGallery(pic);
        // The picked photo is written under /sdcard/Pictrue/, and its path is kept in
        // PicActivity.path.
        assertTrue(PicActivity.path.startsWith("/sdcard/Pictrue/"));
        Bitmap saved = BitmapFactory.decodeFile(PicActivity.path);
        // A square photo scaled to width 480 stays square.
        assertEquals(480, saved.getWidth());
        // Robolectric hands every gallery photo over as a 100 x 100 bitmap.
        assertEquals(480, saved.getHeight());
        assertScanned();
        assertNotNull(((ImageView) pic.findViewById(R.id.upload_image)).getDrawable());
        // With a photo ready, OK reads Submit, and both buttons show.
        Button ok = pic.findViewById(R.id.upload_OK);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("Submit", ok.getText().toString());
        assertEquals(View.VISIBLE, pic.findViewById(R.id.upload_Cancel).getVisibility());
    }

    @Test
    public void theCameraNeedsStorageAndItsPhotoIsScaledTo480() throws Exception {
        PicActivity pic = openFrame();
        // Item 0 is the camera. Before the storage state is set to mounted, it only toasts and
        // starts nothing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("There is no SDcard, please check !", ShadowToast.getTextOfLatestToast());
        assertNull(Host.started(pic));

        // pic_selete opens the source dialog again for the camera pick.
        pic.findViewById(R.id.pic_selete).performClick();
        pickFromCamera(pic, 640, 320);
        Bitmap saved = BitmapFactory.decodeFile(PicActivity.path);
        assertEquals(480, saved.getWidth());
        // 640 x 320 scaled to width 480 keeps the 2:1 ratio: 320 * 480 / 640 = 240.
        assertEquals(240, saved.getHeight());
        assertScanned();
        assertEquals(View.VISIBLE, pic.findViewById(R.id.upload_OK).getVisibility());
    }

    @Test
    public void aSubmittedPhotoComesBackFramedToShareAndSave() throws Exception {
        PicActivity pic = openFrame();
        pickFromCamera(pic, 640, 480);
        Button ok = pic.findViewById(R.id.upload_OK);
        Button cancel = pic.findViewById(R.id.upload_Cancel);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // imageview1 shows while the upload runs, and back is ignored until it ends.
        assertEquals(View.VISIBLE, pic.findViewById(R.id.imageview1).getVisibility());
        back(pic);
        assertFalse(pic.isFinishing());

        // Once the upload succeeds, OK becomes Share, Cancel becomes Save and imageview1 hides
        // again.
        Host.waitFor(() -> ok.getText().toString().equals("Share"));
        assertEquals("Save", cancel.getText().toString());
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.INVISIBLE, pic.findViewById(R.id.imageview1).getVisibility());
        Bitmap framed = PicActivity.image;
        // The framed picture is wider than the 480 photo. Its corner comes from the frame, high
        // red and low green. Its middle comes from the yellow photo, high red and green.
        assertTrue(framed.getWidth() > 480);
        int corner = framed.getPixel(2, 2);
        int middle = framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2);
        assertTrue(Color.red(corner) > 150 && Color.green(corner) < 80);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) > 200);

        // Share starts a chooser around ACTION_SEND whose text is the framed picture's link, three
        // newlines and the store link.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(pic).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PicActivity.pic_save_http + "\n\n\nmarket://details?id=com.garnorex.funframe",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(PicActivity.pic_save_http.startsWith(server + "framed/"));

        // Listing the folder before saving lets the check find exactly the one new file Save
        // writes.
        List<String> before = Arrays.asList(new File("/sdcard/Pictrue/").list());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save Success: /sdcard/Pictrue/", ShadowToast.getTextOfLatestToast());
        File[] saved = new File("/sdcard/Pictrue/").listFiles(f -> !before.contains(f.getName()));
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
    }

    @Test
    public void aFileThatIsNoImageGivesTheFailureToastAndTheButtonsBack() throws Exception {
        PicActivity pic = openFrame();
        pickFromGallery(pic);
        // Overwrites the saved photo with text, so it no longer decodes when submitted.
        Files.write(new File(PicActivity.path).toPath(), "no image".getBytes());
        Button ok = pic.findViewById(R.id.upload_OK);
        ok.performClick();
        // The failure arrives asynchronously, so the looper runs until this toast is the latest
        // one.
        Host.waitFor(() -> "The photo can not recognized, please select another one!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the screen returns to its pre-upload state, with Submit showing and
        // the indicator hidden.
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("Submit", ok.getText().toString());
        assertEquals(View.INVISIBLE, pic.findViewById(R.id.imageview1).getVisibility());

        // Cancel, not yet turned into Save, finishes the screen.
        pic.findViewById(R.id.upload_Cancel).performClick();
        assertTrue(pic.isFinishing());
    }

    @Test
    public void backLeavesThePhotoScreen() throws Exception {
        PicActivity pic = openFrame();
        // Back with no upload running finishes the photo screen.
        back(pic);
        assertTrue(pic.isFinishing());
    }

    @Test
    public void pushRegistrationSendsTheHeldIdAndDropsItWhenRefused() throws Exception {
        // Installs a package under the gsf name. withoutGsfNoRegistrationIsSent shows that,
        // without it, the home starts no registration task.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        // The id is already held in GCMRegistrar's preferences, so the home only has to send it to
        // the server.
        String id = holdRegistrationId();
        MyActivity home = Host.launch();
        // The home's registration task has ended once mRegisterTask is back to null.
        Host.waitFor(() -> home.mRegisterTask == null);
        // The server log records each request line with its status, so the id's GET and its 200
        // can be looked up.
        assertTrue(new String(Files.readAllBytes(Host.SERVER_LOG.toPath())).contains("GET /register?regId=" + id + " -> 200"));
        assertEquals(id, GCMRegistrar.getRegistrationId(app));

        // With the server down the send fails, and the held id is cleared to an empty string.
        Host.server(false);
        MyActivity again = Host.open(MyActivity.class, null);
        Host.waitFor(() -> again.mRegisterTask == null);
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void withoutGsfNoRegistrationIsSent() throws Exception {
        String id = holdRegistrationId();
        MyActivity home = Host.launch();
        // Without the gsf package no task starts, no request carries the id and the id stays held.
        assertNull(home.mRegisterTask);
        assertFalse(new String(Files.readAllBytes(Host.SERVER_LOG.toPath())).contains(id));
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
    }

    /** Starts the app and opens a home row, its frames listed. */
    private static TwoActivity browse(int row) throws Exception {
        MyActivity home = Host.launch();
        click(home.findViewById(R.id.you_list), row);
        TwoActivity two = Host.next(home, TwoActivity.class);
        ListView frames = two.findViewById(R.id.frame_list);
        // Frames arrive from a download, so the looper runs until the list has rows.
        Host.waitFor(() -> frames.getCount() > 0);
        return two;
    }

    /** Starts the app and opens the first frame of the first category. */
    private static PicActivity openFrame() throws Exception {
        TwoActivity two = browse(0);
        click(two.findViewById(R.id.frame_list), 0);
        return Host.next(two, PicActivity.class);
    }

    private static void click(ListView list, int position) {
        // The child view must be laid out. The id passed equals the position, as the adapter's
        // getItemId returns.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Bitmap picture(ListView rows, int row) {
        ImageView view = rows.getChildAt(row).findViewById(R.id.item_picture);
        // Gives null until the adapter sets a picture on that row.
        return view.getDrawable() == null ? null : ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void favorite(String picture, String name, String http) {
        MyActivity.favo_list.add(picture);
        MyActivity.favo_listName.add(name);
        MyActivity.favo_listHttp.add(http);
    }

    /** Picks a photo from the albums: a gallery Uri that has no file path. */
    private static void pickFromGallery(PicActivity pic) {
        // Item 1 of the source dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Takes both of Robolectric's records of the start, so the gallery intent can be matched
        // in receiveResult.
        Intent gallery = Host.started(pic);
        // A content Uri, not a file path, so the screen must read the photo through the resolver.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(pic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a yellow photo with the camera, storage mounted. */
    private static void pickFromCamera(PicActivity pic, int width, int height) {
        // The camera is only started when external storage reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = Host.started(pic);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.YELLOW);
        // The photo comes back as a Bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE returns a
        // thumbnail.
        shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // Runs the looper so the screen handles the result before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The saved photo goes to the media scanner: Android 4.4 and later refuse MEDIA_MOUNTED from apps. */
    private void assertScanned() {
        // The scan request must be the latest broadcast and must carry the saved file's Uri.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, last.getAction());
        assertEquals(Uri.fromFile(new File(PicActivity.path)), last.getData());
    }

    private String holdRegistrationId() {
        // nanoTime makes the id unique across runs. Host appends to the server log, so an earlier
        // test's lines cannot match it.
        String id = "id-" + System.nanoTime();
        // commit writes at once, so GCMRegistrar finds the id when the home launches.
        app.getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(GCMRegistrar.PROPERTY_REG_ID, id).commit();
        return id;
    }
}
