/*
 * Binds plot rows to a list view: for each position it inflates the work_list row and fills in the
 * name, the address and a 180 by 180 preview image from three arrays. The caller passes these
 * arrays in parallel, so index i in each must describe the same row.
 */
package com.zalvania.landareameasure;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class workListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] itemname;
    private final Uri[] pic;
    private final String[] address;

    public workListAdapter(@NonNull Activity context,  @LayoutRes int resource,String[] itemname,Uri[] pic,String[] address) {
        super(context, resource, itemname);
        this.context=context;
        this.itemname=itemname;
        this.pic=pic;
        this.address=address;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
       View rowView=view;
       if(itemname!=null) {
           // A new row is inflated on every call, whether or not a recycled view was passed in;
           // the passed view is returned unchanged only when itemname is null.
           rowView = context.getLayoutInflater().inflate(R.layout.work_list, null, true);
           TextView name = (TextView) rowView.findViewById(R.id.name);
           ImageView preView = (ImageView) rowView.findViewById(R.id.preView);
           TextView address_=(TextView) rowView.findViewById(R.id.address);

           name.setText(itemname[position]);
           address_.setText(address[position]);

           Picasso.with(getContext()).load(pic[position]).resize(180, 180).centerInside().into(preView);
       }
        return rowView;
    }
}
