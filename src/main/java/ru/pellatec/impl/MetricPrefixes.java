/*
 * Holds the SI kilo factor, 1000, as an int constant.
 */
package ru.pellatec.impl;

public class MetricPrefixes {

	public static final int KILO = 1000;

}
