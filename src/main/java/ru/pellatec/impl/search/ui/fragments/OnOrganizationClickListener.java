/*
 * Callback receiving the clicked view together with the organization tied to the click.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.view.View;

import ru.pellatec.impl.database.Organization;

public abstract class OnOrganizationClickListener {
    public abstract void onClick(View view, Organization organization);
}
