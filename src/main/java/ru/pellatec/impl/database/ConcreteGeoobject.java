/*
 * Minimal view of a geoobject, giving its dtype string and its numeric id.
 */
package ru.pellatec.impl.database;

public interface ConcreteGeoobject {

    public String getDtype();

    public long getid();

}
