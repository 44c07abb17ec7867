/*
 * Binds a list header row by finding its header text, optional expand arrow and optional vehicle
 * count in the given view and setting them once in the constructor. The arrow and count views may
 * be missing from a row layout, so both are null-checked. The header text view is used without a
 * check.
 */
package com.quarero.custom_widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.StyleUtil;

public class ViewHeaderHolder
{
    private TextView headerText;
    private ImageView indicatorButton;
    private TextView vehicleCount;

    /**
     * Leaves every field null, so setVehicleCount then does nothing.
     */
    public ViewHeaderHolder()
    {
    }

    public ViewHeaderHolder(View convertView, String headerString)
    {
        this(convertView, false, false, headerString);
    }

    public ViewHeaderHolder(View convertView, boolean isExpandable, boolean expanded, String headerString)
    {
        this.headerText = (TextView) convertView.findViewById(R.id.list_header);
        indicatorButton = (ImageView) convertView.findViewById(R.id.indicatorButton);
        vehicleCount = (TextView) convertView.findViewById(R.id.vehicleCount);
        if(indicatorButton != null)
        {
            //if view - no indicator
            indicatorButton.setVisibility(isExpandable ? View.VISIBLE : View.GONE);
            if(isExpandable)
            {
                indicatorButton.setImageResource(expanded ? R.drawable.white_arrow_up : R.drawable.white_arrow_down);
            }
        }

        // When the user is Indy, the header background is replaced with the resource from
        // StyleUtil.getLighterColor.
        if(User.getUser().isIndy())
        {
            headerText.setBackgroundResource(StyleUtil.getLighterColor());
        }

        if(headerString != null)
        {
            headerText.setText(headerString);
        }
    }

    public void setVehicleCount(int numberOfVehicles)
    {
        if(vehicleCount != null)
        {
            vehicleCount.setText(""+numberOfVehicles);
        }
    }
}
