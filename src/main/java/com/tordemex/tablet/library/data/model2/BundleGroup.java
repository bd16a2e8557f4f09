/*
 * Holds a name and a growing list of Bundle objects, filled one at a time through addItem.
 */
package com.tordemex.tablet.library.data.model2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BundleGroup {
    private String name;
    private List<Bundle> bundles;

    public BundleGroup(String name) {
        this.name = name;
        this.bundles = new ArrayList<>();
    }

    public void addItem(Bundle bundle) {
        this.bundles.add(bundle);
    }

    /**
     * Returns the live list, so changes made by a caller show up here and in getBundleCount.
     */
    public List<Bundle> getBundles() {
        return bundles;
    }

    public int getBundleCount() {
        return bundles.size();
    }

    public String getName() {
        return name;
    }
}
