package com.bribetra.sdk.mediation;

import android.app.Activity;

import com.bribetra.sdk.exception.adapter.LoadException;

/**
 * Interface définissant un ad unit basé sur une activité.
 */
public interface ActivityAdapter extends AdController {

    // <editor-fold=Activity">
    void attachActivity(Activity activity);
    // </editor-fold>

    // <editor-fold=Ad loading">
    void loadAd() throws LoadException;
    // </editor-fold>

}
