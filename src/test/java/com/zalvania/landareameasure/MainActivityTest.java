/*
 * Starts MainActivity under Robolectric and drives its features the way a user would. Each test
 * first writes plot files into myLand on the emulated external storage, then starts the activity
 * with or without storage permission. It reads the list rows, taps a row and a dialog button, and
 * then checks the shown fragment, the started intents, the toasts or the files on disk. After any
 * tap that posts work, the main looper must be idled before asserting.
 */
package com.zalvania.landareameasure;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs each feature from the launcher activity, as the app joins its parts, on plot files written
 * into myLand under Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One plot line: name, address and image path separated by semicolons, then latitude,longitude
     * pairs each ending in a colon; the editArea test expects these three pairs to come back as
     * three LatLng points in order.
     */
    private static final String FIELD = "Field;North Farm;/sdcard/a.jpg;1.0,2.0:1.5,2.0:1.5,2.5:";

    private File myLand() {
        return new File(Environment.getExternalStorageDirectory(), "myLand");
    }

    /**
     * Creates myLand first, so a test can write plots before the activity has made the folder;
     * each file holds the line plus a newline.
     */
    private File plot(String file, String line) throws IOException {
        myLand().mkdirs();
        return Files.write(new File(myLand(), file).toPath(), (line + "\n").getBytes()).toFile();
    }

    /**
     * Permission has to be granted before setup, because the list is filled while the activity
     * starts up.
     */
    private ActivityController<MainActivity> start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.list_work);
    }

    private List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so the result does not depend on which
            // rows the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.address)).getText());
        }
        return rows;
    }

    /** Taps the row, then the dialog's button, and returns the dialog. */
    private Dialog press(MainActivity activity, int row, int button) {
        shadowOf(list(activity)).performItemClick(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Runs the work posted by the click, such as a fragment swap or the dialog's dismissal, so
        // the caller's assertions see its effect.
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    private Object shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void start() throws IOException {
        plot("a.txt", FIELD);
        MainActivity activity = start(true).get();

        // The drawer's map item is item 0 and the list is item 1; the activity opens on the list,
        // and every map control stays hidden there.
        assertTrue(shown(activity) instanceof workListFragment);
        for (int id : new int[]{R.id.clearPoint, R.id.fab, R.id.mapinfo, R.id.mapclear, R.id.saveas, R.id.drawarea}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(R.id.nav_map, drawer(activity).getItem(0).getItemId());
        assertTrue(drawer(activity).getItem(1).isChecked());
        assertEquals(Arrays.asList("Field / North Farm"), rows(activity));
        System.out.println("MainActivity shows the saved plots: " + rows(activity));
    }

    @Test
    public void listsPlotFilesWithPreviewAndRereadsOnResume() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "field.png");
        // A 360 by 180 image; the check at the end expects a 180 by 90 preview, half of each side.
        ImageIO.write(new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB), "png", image);
        ActivityController<MainActivity> controller = start(true);
        assertTrue(myLand().isDirectory());
        assertEquals(0, list(controller.get()).getAdapter().getCount());

        plot("a.txt", "Field;North Farm;" + image + ";1.0,2.0:1.5,2.0:1.5,2.5:");
        plot("b.txt", "Orchard;South Farm;" + image + ";3.0,4.0:3.5,4.0:3.5,4.5:");
        // The expected rows below include d.txt, whose point list is empty, and leave out c.jpg
        // and e.txt.
        plot("c.jpg", "Not;a;plot;1.0,2.0:");
        plot("d.txt", "Pond;East Farm;" + image + ";");
        plot("e.txt", "notes");
        // Pausing and resuming without restarting the activity shows that the folder is read again
        // on resume.
        controller.pause().resume();
        List<String> rows = rows(controller.get());
        rows.sort(null);
        assertEquals(Arrays.asList("Field / North Farm", "Orchard / South Farm", "Pond / East Farm"), rows);

        ListView list = list(controller.get());
        ImageView preView = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.preView);
        // The preview appears asynchronously, so this polls up to 100 times, sleeping 20 ms of
        // real time and advancing the looper by 50 ms each time, before it requires a drawable.
        for (int i = 0; i < 100 && preView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Bitmap bitmap = ((BitmapDrawable) preView.getDrawable()).getBitmap();
        assertEquals(180, bitmap.getWidth());
        assertEquals(90, bitmap.getHeight());
    }

    @Test
    public void asksForStorageThenShowsPlotsAfterGrant() throws IOException {
        plot("a.txt", FIELD);
        ActivityController<MainActivity> controller = start(false);

        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Without permission the list holds one placeholder row with an empty address, and
        // pressing delete on it closes the dialog and changes nothing.
        assertEquals(Arrays.asList("RequestPermissions / "), rows(controller.get()));
        assertFalse(press(controller.get(), 0, R.id.deleted).isShowing());
        assertEquals(Arrays.asList("RequestPermissions / "), rows(controller.get()));

        // The same controller is resumed after the grant, so the list can fill on resume without a
        // restart.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        assertEquals(Arrays.asList("Field / North Farm"), rows(controller.get()));
    }

    @Test
    public void editAreaShowsThePolygonOnTheMapOrToastsWithoutOne() throws IOException {
        plot("a.txt", FIELD);
        MainActivity activity = start(true).get();
        press(activity, 0, R.id.editArea);

        MyMap map = (MyMap) shown(activity);
        assertEquals(Arrays.asList(new LatLng(1.0, 2.0), new LatLng(1.5, 2.0), new LatLng(1.5, 2.5)), map.getPoints());
        assertTrue(drawer(activity).getItem(0).isChecked());

        // Denying storage gives the second activity only the placeholder row, so editArea has no
        // points; the app toasts and stays on the list instead of opening an empty map.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity unpermitted = start(false).get();
        press(unpermitted, 0, R.id.editArea);
        assertEquals("!!! No Polygon data.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(unpermitted) instanceof workListFragment);
    }

    @Test
    public void opensAndSharesTheImage() throws IOException {
        plot("a.txt", FIELD);
        MainActivity activity = start(true).get();
        Uri image = Uri.fromFile(new File("/sdcard/a.jpg"));

        // Both buttons use the plot's image path as a file Uri; opening sends a view intent, and
        // sharing wraps a send intent in a chooser.
        press(activity, 0, R.id.opimage);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(image, view.getData());
        assertEquals("image/*", view.getType());

        press(activity, 0, R.id.imgShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesThePlotAndCancelChangesNothing() throws IOException {
        File field = plot("a.txt", FIELD);
        File orchard = plot("b.txt", "Orchard;South Farm;/sdcard/b.jpg;3.0,4.0:3.5,4.0:3.5,4.5:");
        // An empty file gives no row, yet it must survive the deletion next to the other plot.
        File notes = plot("notes.txt", "");
        MainActivity activity = start(true).get();

        // Cancel must close the dialog and keep both rows.
        assertFalse(press(activity, 0, R.id.cancal).isShowing());
        assertEquals(2, rows(activity).size());

        // Row order follows the folder listing, so the Field row is found by its adapter item
        // instead of assuming it is first.
        int row = list(activity).getAdapter().getItem(0).equals("Field") ? 0 : 1;
        assertFalse(press(activity, row, R.id.deleted).isShowing());
        assertFalse(field.exists());
        assertTrue(orchard.exists() && notes.exists());
        assertEquals(Arrays.asList("Orchard / South Farm"), rows(activity));
    }

    @Test
    public void drawerSwitchesBetweenMapAndList() {
        MainActivity activity = start(true).get();
        Menu menu = drawer(activity);

        menu.performIdentifierAction(R.id.nav_map, 0);
        // The drawer handler commits its transaction asynchronously, so the looper is idled before
        // the container is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(((MyMap) shown(activity)).getPoints().isEmpty());
        assertTrue(menu.getItem(0).isChecked());

        menu.performIdentifierAction(R.id.nav_list, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(activity) instanceof workListFragment);
        assertTrue(menu.getItem(1).isChecked());
    }
}
