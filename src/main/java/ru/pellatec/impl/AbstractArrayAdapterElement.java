/*
 * Contract an adapter item fulfils: accept or reject a recycled row, inflate one, clear it, then
 * fill it.
 */
package ru.pellatec.impl;

import android.view.LayoutInflater;
import android.view.View;

public interface AbstractArrayAdapterElement {

	public View inflate(LayoutInflater inflater);

	public void setup(View view);

	public void clear(View view);

	public boolean isSuitable(View view);

}
