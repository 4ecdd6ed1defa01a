/*
 * Shows the FavTattoosDetails screen over the application's shared poses list. It overrides
 * poses() to read that list from the BaseClass application object.
 */
package com.almenix.tattoodesignsideas.Activities;

import c.c.a.model.RecordDetails;
import com.almenix.tattoodesignsideas.BaseClasses.BaseClass;

import java.util.List;

/**
 * The details screen of a grid row: FavTattoosDetails over app.poses instead of the favourites.
 */
public class TattoosDetails extends FavTattoosDetails {

    @Override
    protected List<RecordDetails> poses() {
        return ((BaseClass) getApplicationContext()).poses;
    }
}
