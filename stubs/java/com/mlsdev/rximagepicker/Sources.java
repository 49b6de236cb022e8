// Stand-in for com.mlsdev.rximagepicker.Sources of the RxImagePicker library (not served by the
// registry): where the picked image comes from.
package com.mlsdev.rximagepicker;

public enum Sources {
    GALLERY
}
