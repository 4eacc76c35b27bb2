package com.aldaren.s2quotes.textonphoto.indicator;

/**
 * A pager adapter whose pages show an icon in TabIconIndicator: a drawable resource id (Integer)
 * or the path or address of a picture (String).
 */
public interface IconPagerAdapter {

    Object getPageIcon(int position);
}
