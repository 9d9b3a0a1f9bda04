/*
 * Fills list rows from AppItem entries. Each row is inflated from the layout id given to the
 * constructor, or reused when the list passes one back. Its title and subtitle are then set, and
 * its icon is requested from the item's image URL through the shared ImageLoader.
 */
package cysalin.rokutvremote.smart.tvremote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemAdapter extends ArrayAdapter<AppItem> {

    int layoutResId;

    public ItemAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every view below must be set again for the new
        // item. The constructor's layout must contain itemTitle, itemSubTitle and itemCheck.
        View rowView = convertView;
        if (rowView == null) {
            rowView = View.inflate(getContext(), layoutResId, null);
        }

        AppItem item = getItem(position);

        TextView txtTitle = rowView.findViewById(R.id.itemTitle);
        TextView txtSubtitle = rowView.findViewById(R.id.itemSubTitle);
        ImageView iconView = rowView.findViewById(R.id.itemCheck);
        txtTitle.setText(item.getTitle());
        txtSubtitle.setText(item.getSubtitle());

        //Load item icon
        ImageLoader.getInstance().displayImage(item.getImageUrl(), iconView);

        return rowView;
    }
}
