/*
 * Shows a list of PhoneNumber entries, each row with a name, a number and a delete button, backed
 * by the list passed in. getView inflates a row only when none is given to reuse, caches its views
 * in a ViewHolder stored as the row's tag, and then sets the text and the delete handler each time
 * the row is shown. Pressing delete removes that position from the list and calls
 * notifyDataSetChanged so the list redraws.
 */
package com.lanraren.fullapp.simcarteloffline.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.fullapp.simcarteloffline.DataMember.PhoneNumber;
import com.lanraren.fullapp.simcarteloffline.R;
import com.lanraren.fullapp.simcarteloffline.Utility.SharedPreference;

import java.util.List;

public class PhoneListAdapter extends ArrayAdapter<PhoneNumber> {

    private Context context;
    List<PhoneNumber> phones;

    SharedPreference sharedPreference;
    public PhoneListAdapter(Context context,  List<PhoneNumber> phones) {

        super(context, R.layout.layout_phone_list ,phones);

        this.context = context;
        this.phones = phones;

        sharedPreference =  new SharedPreference(context);
    }

    @Override
    public int getCount() {
        // Count and items come straight from phones, so edits to that list show up after
        // notifyDataSetChanged.
        return phones.size();
    }

    @Override
    public PhoneNumber getItem(int i)
    {
        return phones.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        final ViewHolder holder;

        // A null view means there is no row to reuse; otherwise the holder kept in the tag avoids
        // repeating the findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_phone_list, null);
            holder = new ViewHolder();

            holder.phoneName = rowView.findViewById(R.id.txt_name);
            holder.phoneNumber = rowView.findViewById(R.id.txt_phone);
            holder.deleteImg = rowView.findViewById(R.id.imgbtn_delete);

            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        holder.deleteImg.setTag(position);
        // The listener is set again on every bind because a reused row may now show another
        // position, and position is captured per bind: with rows 0 to 2, deleting row 1 removes
        // index 1, and the old row 2 moves up to index 1.
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    phones.remove(position);
                    notifyDataSetChanged();
            }
        });

        PhoneNumber model = getItem(position);
        holder.phoneName.setText(model.getName());
        holder.phoneNumber.setText(model.getphone());

        return rowView;
    }



    private class ViewHolder {
        TextView phoneName;
        TextView phoneNumber;
        ImageView deleteImg;
    }

    @Override
    public void add(PhoneNumber object) {
        phones.add(object);
        notifyDataSetChanged();
    }

       @Override
    public void remove(PhoneNumber object) {
        super.remove(object);
        phones.remove(object);
        notifyDataSetChanged();
    }
}
