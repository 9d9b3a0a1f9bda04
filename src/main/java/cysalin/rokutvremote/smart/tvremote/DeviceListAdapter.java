/*
 * Shows each DeviceItem as one row built from the layout given to the constructor, with the
 * device's IP in the row's itemDeviceIp text.
 */
package cysalin.rokutvremote.smart.tvremote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * List adapter for DeviceItem rows inflated from the given layout, each showing the device's
 * address.
 */
public class DeviceListAdapter extends ArrayAdapter<DeviceItem> {

    /**
     * The layout that getView inflates for each new row.
     */
    int layoutResId;

    public DeviceListAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row already has this layout, so inflation happens only when the list has no
        // row to reuse.
        if (rowView == null) {
            rowView = View.inflate(getContext(), layoutResId, null);
        }

        // findViewById also matches the row itself, so the layout's root may be this TextView.
        TextView txtIp = rowView.findViewById(R.id.itemDeviceIp);
        txtIp.setText(getItem(position).getIp());

        return rowView;
    }
}
