/*
 * Sorts Media by date in descending order, so the latest date comes first. A null item or a null
 * date returns -1, which places the left argument first.
 */
package com.ellelia.vaultypro.util;

import com.ellelia.vaultypro.model.Media;

import java.util.Comparator;

public class MediaDateComparator implements Comparator<Media> {
    @Override
    public int compare(Media lMedia, Media rMedia) {
        if(lMedia==null || rMedia==null)
            return -1;

        if(lMedia.getDate()==null || rMedia.getDate()==null)
            return -1;

        //descending order
        return rMedia.getDate().compareTo(lMedia.getDate());
    }
}
