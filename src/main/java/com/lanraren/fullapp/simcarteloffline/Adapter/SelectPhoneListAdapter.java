/*
 * Shows PhoneNumber entries, each with a radio button, and tracks which ones the user picked. The
 * selection is kept in lstSelectedPhone as phone number strings, not positions.
 * addPhoneToSelectedList and removePhoneFromSelectedList look up the number at a position in
 * phones, and getView checks each row whose number is in that list. Callers read the result with
 * getSelectedPhones, which hands back the field itself.
 */
package com.lanraren.fullapp.simcarteloffline.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanraren.fullapp.simcarteloffline.DataMember.PhoneNumber;
import com.lanraren.fullapp.simcarteloffline.R;
import com.lanraren.fullapp.simcarteloffline.Utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class SelectPhoneListAdapter extends ArrayAdapter<PhoneNumber> {
    private Context context;
    List<PhoneNumber> phones;

    SharedPreference sharedPreference;
    /**
     * Because matching is by number, two entries with the same number always show the same checked
     * state.
     */
    public ArrayList<String> lstSelectedPhone;
    public SelectPhoneListAdapter(Context context, List<PhoneNumber> phones) {

        super(context, R.layout.layout_select_phone_list_row, phones);
        this.context = context;
        this.phones = phones;
        sharedPreference = new SharedPreference(context);
        lstSelectedPhone = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public PhoneNumber getItem(int i) {
        return phones.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        final ViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_select_phone_list_row, null);
            holder = new ViewHolder();

            holder.phoneName = rowView.findViewById(R.id.txt_select_phone_name);
            holder.phoneNumber = rowView.findViewById(R.id.txt_select_phone);
            holder.rbSelected = rowView.findViewById(R.id.rb_selected_phone);

            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // The tag is written again on each bind, since a reused row can stand for a different
        // position.
        holder.rbSelected.setTag(position);

        PhoneNumber model = getItem(position);
        holder.phoneName.setText(model.getName());
        holder.phoneNumber.setText(model.getphone());
        // Recycled rows carry the last row's check, so it is set again from the selection.
        holder.rbSelected.setChecked(lstSelectedPhone.contains(model.getphone()));

        return rowView;
    }

    public void addPhoneToSelectedList(int position){
        // ArrayList allows duplicates, so adding the same position twice stores the number twice;
        // a later single remove takes out only the first copy, and the row stays checked.
        lstSelectedPhone.add(phones.get(position).getphone());
    }

    /**
     * Looks up the number at position in the current phones, so it has to be called before that
     * entry is removed or moved.
     */
    public void removePhoneFromSelectedList(int position){
        lstSelectedPhone.remove(phones.get(position).getphone());
    }

    public ArrayList<String> getSelectedPhones(){
        return lstSelectedPhone;
    }

    private class ViewHolder {
        TextView phoneName;
        TextView phoneNumber;
        RadioButton rbSelected;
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
