/*
 * Holds one shared phone position and reports each update to a single registered listener.
 * getInstance creates the shared object on first use; setPhoneLatLng stores the value first, then
 * calls onSuccess for a non-null position or onFail for null, and calls nothing when no listener
 * is set.
 */
package com.ellatia.anank.kmap.tapfly;

import com.amap.api.maps2d.model.LatLng;

public class PhoneLoc {
    private static PhoneLoc instance;
    private BroadListener broadListener;


    public static PhoneLoc getInstance() {
        if (instance == null)
            instance = new PhoneLoc();
        return instance;
    }

    public void setBroadListener(BroadListener broadListener) {
        this.broadListener = broadListener;
    }

    private LatLng phoneLatLng;

    public LatLng getPhoneLatLng() {
        return phoneLatLng;
    }

    public void setPhoneLatLng(LatLng phoneLatLng) {
        this.phoneLatLng = phoneLatLng;

        if (broadListener != null)
            if (phoneLatLng != null)
                broadListener.onSuccess();
            else
                broadListener.onFail("phoneLoc为空");
    }

    private PhoneLoc() {
    }


}
