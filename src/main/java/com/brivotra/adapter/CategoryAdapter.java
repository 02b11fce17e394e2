/*
 * Supplies a grid with one cell per category, each showing a label over a tinted icon. Parallel
 * static arrays share an index, pairing a label, icon ids and a color id for each category.
 * getView reads the label, icon and color at the cell position and hands the icon and color to
 * BrivoTraUtil.getColoredDrawableForPreLollipop. The constructor also publishes the labels as a
 * static list.
 */
package com.brivotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.util.BrivoTraUtil;

import java.util.Arrays;
import java.util.List;

public class CategoryAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Eleven entries, index-aligned with mCategoryText like the other arrays.
     */
    public static final int mCategoryWhiteImageId[] = { R.drawable.category_food_white, R.drawable.category_grocery_white,
        R.drawable.category_electricitybill_white, R.drawable.category_fuel_white, R.drawable.category_party_white,
        R.drawable.category_shopping_white, R.drawable.category_rent_white, R.drawable.category_wifi_white,
        R.drawable.category_laundry_service_white, R.drawable.category_movies_white, R.drawable.category_misc_white };

    /**
     * These are the icons getView draws; entry i must match label i and color i, because all three
     * are read with the same position.
     */
    public static final int mCategoryImageId[] = { R.drawable.category_food_white_24dp, R.drawable.category_grocery_white_24dp,
            R.drawable.category_electricitybill_white_24dp, R.drawable.category_fuel_white_24dp, R.drawable.category_party_white_24dp,
            R.drawable.category_shopping_white_24dp, R.drawable.category_rent_white_24dp, R.drawable.category_wifi_white_24dp,
            R.drawable.category_laundry_service_white_24dp, R.drawable.category_movies_white_24dp, R.drawable.category_misc_white_24dp };

    /**
     * Its length sets the cell count through getCount, so adding a category means adding an entry
     * at the same index in every array getView reads, or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] mCategoryText = { "Food", "Grocery", "Elec Bill", "Travel", "Party", "Shopping", "Rent",
        "Wifi", "Laundry", "Movie", "Misc" };

    public static final int[] mCategoryImageColor = { R.color.category_food, R.color.category_grocery, R.color.category_elecbill,
        R.color.category_fuel, R.color.category_party, R.color.category_shopping, R.color.category_rent, R.color.category_wifi,
        R.color.category_laundry, R.color.category_movie, R.color.category_misc };
    
    /**
     * Null until the first adapter is built; each construction replaces it with a fixed-size list
     * backed by mCategoryText.
     */
    public static List mCategoryList;

    @Override
    public int getCount()
    {
        return mCategoryText.length;
    }

    public CategoryAdapter(Context c)
    {
        mContext = c;
        mCategoryList = Arrays.asList(mCategoryText);
    }

    @Override
    public Object getItem(int position)
    {
        // No item object is returned; the position itself indexes the static arrays.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh cell is inflated only when there is none to recycle; a recycled cell keeps its
        // layout and only its text and image are rebound below.
        if (convertView == null)
        {
            grid = new View(mContext);
            grid = inflater.inflate(R.layout.category_grid_view_item, null);

        }
        else
        {
            grid = convertView;
        }

        TextView gridText = (TextView) grid.findViewById(R.id.grid_text);
        ImageView gridImage = (ImageView) grid.findViewById(R.id.grid_image);

        gridText.setText(mCategoryText[position]);
        // For example, position 0 gives the Food label and the food icon tinted with
        // category_food, set as the image view's background.
        gridImage.setBackground(BrivoTraUtil.getColoredDrawableForPreLollipop(mContext, mCategoryImageId[position],
                mCategoryImageColor[position]));

        return grid;
    }
}
