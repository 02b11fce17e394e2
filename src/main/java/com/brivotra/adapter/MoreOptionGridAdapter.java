/*
 * Fills an options grid with labels from the drawerlistoptions_array string resource and one icon
 * per cell. A flag fixed at construction picks one of two icon sets, which differ only at index 1.
 * On versions newer than KitKat the colored drawable is set directly as the image; on older ones
 * it is tinted with the matching darker color through BrivoTraUtil and set as background.
 */
package com.brivotra.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.util.BrivoTraUtil;

public class MoreOptionGridAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * The cell count comes from this resource array, while the icon and color arrays hold six
     * entries, so it must list at most six labels or getView indexes past them.
     */
    private final String[] mOptionLabels;
    private int[] mImageIdMyAccount = { R.drawable.colored_settings, R.drawable.colored_history, R.drawable.colored_share,
            R.drawable.colored_about_us, R.drawable.colored_contact_us, R.drawable.colored_reset };

    /**
     * Same as mImageIdMyAccount except index 1, a reminder icon in place of history.
     */
    private int[] mImageIdGroup = { R.drawable.colored_settings, R.drawable.colored_reminder, R.drawable.colored_share,
        R.drawable.colored_about_us, R.drawable.colored_contact_us, R.drawable.colored_reset };

    /**
     * Read only on the pre-Lollipop path, for both icon sets, with the same index as the icon.
     */
    private int[] mImageColor = { R.color.settings_darker, R.color.history_darker, R.color.share_darker,
        R.color.about_us_darker, R.color.contact_us_darker, R.color.reset_darker };

    private boolean mIsGroup = false;
    @Override
    public int getCount()
    {
        return mOptionLabels.length;
    }

    public MoreOptionGridAdapter(Context c, boolean isGroup)
    {
        mContext = c;
        mOptionLabels = mContext.getResources().getStringArray(R.array.drawerlistoptions_array);
        mIsGroup = isGroup;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A cell is inflated only when none is recycled; a reused cell has its text and image
        // reset below.
        if (convertView == null)
        {

            grid = new View(mContext);
            grid = inflater.inflate(R.layout.grid_item, null);

        }
        else
        {
            grid = convertView;
        }

        TextView gridText = (TextView) grid.findViewById(R.id.grid_text);
        ImageView gridImage = (ImageView) grid.findViewById(R.id.grid_image);

        gridText.setText(mOptionLabels[position]);
        
        if (mIsGroup == true)
        {
            // SDK_INT above KITKAT means Lollipop or later, where the drawable is shown unchanged;
            // older versions go through the tinting helper.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            {
                gridImage.setImageResource(mImageIdGroup[position]);
            }
            else
            {
                // The tinted result goes on the background rather than the image source, as in
                // CategoryAdapter.
                gridImage.setBackground(BrivoTraUtil.getColoredDrawableForPreLollipop(mContext, mImageIdGroup[position],
                        mImageColor[position]));
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            {
                gridImage.setImageResource(mImageIdMyAccount[position]);
            }
            else
            {
                gridImage.setBackground(BrivoTraUtil.getColoredDrawableForPreLollipop(mContext, mImageIdMyAccount[position],
                        mImageColor[position]));
            }
        }

        return grid;
    }
}
