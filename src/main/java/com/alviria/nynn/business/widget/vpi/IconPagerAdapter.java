package com.alviria.nynn.business.widget.vpi;

public interface IconPagerAdapter
{
    /**
     * Get the icon resource id of the given index.
     *
     * @param index the index of the icon
     * @return the icon's resource id
     */
    int getIconResId(int index);

    /**
     * Get the count of views/pages
     * 
     * @return count of views/pages
     */
    int getCount();
}
