/*
 * Sorts Media by the file name part of each path, in case-sensitive lexicographic order. A null
 * item, path or name returns -1, which places the left argument first.
 */
package com.ellelia.vaultypro.util;

import com.ellelia.vaultypro.model.Media;

import java.io.File;
import java.util.Comparator;

public class MediaNameComparator implements Comparator<Media> {
    @Override
    public int compare(Media lMedia, Media rMedia) {
        if(lMedia==null || rMedia==null)
            return -1;

        if(lMedia.getPath()==null || rMedia.getPath()==null)
            return -1;

        // Only the last path segment is compared. For example, /a/z.jpg sorts after /b/a.jpg
        // because z.jpg is greater than a.jpg.
        File leftMediaFile = new File(lMedia.getPath());
        File rightMediaFile = new File(rMedia.getPath());

        String leftMediaName = leftMediaFile.getName();
        String rightMediaName = rightMediaFile.getName();

        if(leftMediaName==null || rightMediaName==null)
            return -1;

        return leftMediaName.compareTo(rightMediaName);
    }
}
