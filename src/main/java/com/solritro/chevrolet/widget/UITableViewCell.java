/*
 * Builds one settings row by inflating table_cell_setting and adding it to fill this LinearLayout;
 * the title comes from a string resource id, or is hidden when that id is null, and the icon from
 * a drawable resource. A toggle in the row can be shown and wired with setCheckBoxEnable, then set
 * with setToggleButtonState.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solritro.chevrolet.R;

public class UITableViewCell extends LinearLayout {

    private RelativeLayout mTableViewCellContainer;

    private CharSequence mTitle;

    private LayoutInflater mInflater;

    private Context mContext;

    public UITableViewCell(Context context, int iconRes, Integer title,
            Integer placeholder) {
        super(context);

        mContext = context;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTableViewCellContainer = (RelativeLayout) mInflater.inflate(
                R.layout.table_cell_setting, null);
        // FILL_PARENT in both directions makes the inflated row take the cell's whole area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        // Title
        if (title != null) {
            // Unboxes the Integer id, which is why this runs only when title is non-null.
            mTitle = context.getString(title);
            ((TextView) mTableViewCellContainer.findViewById(R.id.title))
                    .setText(mTitle.toString());
        } else {
            ((TextView) mTableViewCellContainer.findViewById(R.id.title))
                    .setVisibility(View.GONE);
        }

        // Icon
        ImageView mIcon = (ImageView) mTableViewCellContainer
                .findViewById(R.id.image);
        mIcon.setImageResource(iconRes);

        addView(mTableViewCellContainer, lp);
    }

    public TextView getTitleView() {
        return (TextView) mTableViewCellContainer.findViewById(R.id.title);
    }

    public void setCheckBoxEnable(boolean bEnable, CompoundButton.OnCheckedChangeListener listener, int tag) {
        // Passing false changes nothing, so a toggle once shown stays shown with its listener.
        if (bEnable) {
            ToggleButton toggle = ((ToggleButton) mTableViewCellContainer
                    .findViewById(R.id.toggle_btn));
            toggle.setOnCheckedChangeListener(listener);
            toggle.setVisibility(View.VISIBLE);
            // The int is boxed into the tag so one shared listener can tell cells apart through
            // getTag.
            toggle.setTag(tag);
        }
    }

    /**
     * setChecked calls the listener set in setCheckBoxEnable when the state actually changes.
     */
    public void setToggleButtonState(boolean bChecked) {
        ((ToggleButton) mTableViewCellContainer.findViewById(R.id.toggle_btn))
                .setChecked(bChecked);
    }
}
