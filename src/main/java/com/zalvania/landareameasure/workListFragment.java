/*
 * Shows saved land plots as a list and lets the user edit, view, share or delete each one.
 * readPlotFiles reads the first line of every .txt file in the myLand folder on external storage
 * into five parallel lists, then copies three of them into arrays for workListAdapter. It runs
 * from both onViewCreated and onResume, so it clears the lists first and rebuilds them each time.
 * Tapping a row opens a dialog whose buttons use the captured row position to index those same
 * lists.
 */
package com.zalvania.landareameasure;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class workListFragment extends Fragment {

    /**
     * Parallel lists filled by readPlotFiles: entry i of name, pic, address, polygon and fileindex
     * belongs to the same plot, and the click handlers read them by row position.
     */
    private ArrayList<String> name = new ArrayList<>();
    private ArrayList<Uri> pic = new ArrayList<>();
    private ArrayList<String> address = new ArrayList<>();
    private ArrayList<String> polygon = new ArrayList<>();
    private ArrayList<String> fileindex = new ArrayList<>();
    /**
     * Array copies of the lists, rebuilt on every read for the adapter.
     */
    private String[] name_a;
    private Uri[] pic_a;
    private String[] address_a;
    private String[] polygon_a;
    private ListView list;
    private FragmentTransaction transaction;
    /**
     * First item of the navigation menu; it is checked when the edit action switches to the map.
     */
    private MenuItem start_menu_map;

    private View view;

    public static workListFragment newInstance() {
        return new workListFragment();
    }
    /**
     * Rebuilds the list each time this fragment resumes, so files added or removed elsewhere show
     * up.
     */
    @Override
    public void onResume() {
        super.onResume();
        readPlotFiles();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.work_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestStoragePermission();
        // Stored before readPlotFiles runs, since readPlotFiles finds the ListView through this
        // view; the call from onResume relies on it as well.
        this.view=view;

        // Hides six activity views, such as fab and saveas, that this list screen does not use.
        getActivity().findViewById(R.id.clearPoint).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);
        getActivity().findViewById(R.id.mapinfo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.mapclear).setVisibility(View.GONE);
        getActivity().findViewById(R.id.saveas).setVisibility(View.GONE);
        getActivity().findViewById(R.id.drawarea).setVisibility(View.GONE);
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        start_menu_map = menu.getItem(0);

        readPlotFiles();
    }

    private void readPlotFiles(){
        // Cleared first because this runs on every view creation and every resume; without it each
        // call would append duplicate rows.
        fileindex.clear();
        name.clear();
        address.clear();
        pic.clear();
        polygon.clear();
        // Without the storage permission no files are read, and one placeholder row is shown
        // instead.
        if (ActivityCompat.checkSelfPermission(getContext(),android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Plots live in a myLand folder at the root of external storage; the folder is created
            // on first use so that listFiles below has a directory to list.
            File direct = new File(Environment.getExternalStorageDirectory() + "/myLand");
            if(!direct.exists()) {
                direct.mkdirs();
            }
            for (File f : direct.listFiles()) {
                // Only .txt files are plot records; any other file in the folder is skipped.
                if (f.getName().endsWith(".txt")) {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(f));
                        String line;
                        // Only the first line of each file is read; any further lines are ignored.
                        line=br.readLine();
                        // first line holds: name;address;image path;polygon
                        // The limit -1 keeps trailing empty fields, so "a;b;/p.jpg;" gives four
                        // elements with an empty polygon. A line with fewer fields is no plot.
                        String[] info = line == null ? new String[0] : line.split(";", -1);
                        if(info.length > 3) {
                            // The path is recorded with the row, so the delete action can find it
                            // by row position.
                            fileindex.add(f.getPath());
                            name.add(info[0]);
                            address.add(info[1]);
                            // The third field is a filesystem path, turned into a file URI for
                            // Picasso and for the view and share intents.
                            pic.add(Uri.fromFile(new File(info[2])));
                            polygon.add(info[3]);
                            Log.i("Test", "a=" + line);
                        }
                        br.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }else{
            // Placeholder row: its name tells the user to grant the permission, and its null
            // polygon and path are checked by the edit and delete handlers.
            fileindex.add(null);
            name.add("RequestPermissions");
            address.add(null);
            pic.add(null);
            polygon.add(null);
        }
        // All five lists grow together, so name.size() gives the row count for every array.
        name_a = new String[name.size()];
        pic_a = new Uri[name.size()];
        address_a = new String[name.size()];
        polygon_a = new String[name.size()];
        name.toArray(name_a);
        pic.toArray(pic_a);
        address.toArray(address_a);

        // A new adapter is built on each read so the list shows the fresh arrays.
        workListAdapter adapter = new workListAdapter(getActivity(), R.layout.work_list,name_a,pic_a,address_a);

        list = (ListView)view.findViewById(R.id.list_work);
        list.setAdapter(adapter);

        // The handler captures position and reads the lists, not the arrays, so it sees the same
        // rows the adapter was built from until the next read clears them.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
                // Each tap opens a cancelable dialog with no title and with edit, open, share,
                // delete and cancel buttons; every button closes the dialog after it acts.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.select_work_list);
                dialog.setCancelable(true);
                Button editArea = (Button)dialog.findViewById(R.id.editArea);
                editArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String polygonData=polygon.get(position);
                        Log.i("Test", "test="+polygonData);
                        ArrayList<LatLng> mLatlng = new ArrayList<>();
                        // polygon is stored as "lat,lng:lat,lng:...:"
                        if(polygonData != null && polygonData.endsWith(":")) {
                            // split drops the trailing empty string, so "1.5,2.5:3.5,4.5:" yields
                            // two pairs and two LatLng points; the endsWith check above turns away
                            // both the placeholder's null and an empty polygon.
                            String[] polygon_temp = polygonData.split(":");
                            for (String tmp : polygon_temp) {
                                String[] tmpll = tmp.split(",");
                                mLatlng.add(new LatLng(Double.parseDouble(tmpll[0]), Double.parseDouble(tmpll[1])));
                            }
                            Log.i("Test", "test=" + polygon_temp.length);
                            // Marks the map item as selected in the navigation menu, then replaces
                            // the container with a MyMap fragment built from the parsed points.
                            start_menu_map.setChecked(true);
                            transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.container, MyMap.newInstance(mLatlng)).commit();
                        }else{
                            Toast.makeText(getContext(),"!!! No Polygon data.", Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    }
                });
                Button opimage = (Button)dialog.findViewById(R.id.opimage);
                opimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks another app to display the image at the row's URI.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(pic.get(position), "image/*");
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
                Button imgShare = (Button)dialog.findViewById(R.id.imgShare);
                imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the image URI as a stream attachment through the system chooser.
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        intent.putExtra(android.content.Intent.EXTRA_STREAM, pic.get(position));
                       startActivity(Intent.createChooser(intent, "Share Image"));
                        dialog.cancel();
                    }
                });

                Button deleted = (Button)dialog.findViewById(R.id.deleted);
                deleted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder row holds a null path and has no file to delete.
                        if (fileindex.get(position) != null) {
                            File file = new File(fileindex.get(position));
                            file.delete();
                        }
                        // Replacing the container with a new instance of this fragment runs
                        // readPlotFiles again, so the deleted plot's row disappears.
                        transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, newInstance()).commit();
                        dialog.cancel();
                    }
                });
                Button cancal = (Button)dialog.findViewById(R.id.cancal);
                cancal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });

    }

    private void requestStoragePermission() {
        // Asks for storage write access only when it is not yet granted; the answer arrives
        // asynchronously, so the readPlotFiles call that follows in onViewCreated still shows the
        // placeholder row.
        if (ActivityCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.i("Test", "test=checkSelfPermission");
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            Log.i("Test", "test=requestPermissions");
        }
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x1104;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only logs; the list is rebuilt by readPlotFiles from onResume rather than from here.
        Log.i("Test", "test=onRequestPermissionsResult");
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                Log.i("Test", "test=onRequestPermissionsResult");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
            default:
                break;
        }
    }
}
