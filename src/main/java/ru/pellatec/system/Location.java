/*
 * Holds a mutable, serializable x/y point that converts to and from PointD and prints as degrees.
 */
package ru.pellatec.system;

import java.io.Serializable;

import ru.pellatec.impl.PointD;
import ru.pellatec.view.EPSGConverter;

public final class Location implements Serializable {
	private static final long serialVersionUID = -8012775028554966511L;
	private double x;
	private double y;


	public Location(double x, double y){
		this.x = x;
		this.y = y;
	}

	public Location() {
		this.x = 0;
		this.y = 0;
	}

	public Location(PointD pointD) {
		this.x = pointD.x;
		this.y = pointD.y;
	}

	public double x(){
		return x;
	}

	public void setX(double x){
		this.x = x;
	}

	public double y(){
		return y;
	}
	
	public void setY(double y){
		this.y = y;
	}

	@Override
	public String toString() {
		// Uses default-locale formatting with two decimals.
		return String.format("X: %.2f; Y: %.2f", x, y);
	}

    /**
     * Конвертирует location в gps координаты
     * @return
     */
    public String toGPSString() {
        // WorldOffset is added back before converting, so stored coordinates are taken as relative
        // to that offset.
        double[] latLon = EPSGConverter.epsg3395To4326(x + WorldOffset.x(), y + WorldOffset.y());
        return String.format("%.2f\u00B0; %.2f\u00B0", latLon[0], latLon[1]);
    }

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(Object another) {
		if (!(another instanceof Location))
			return false;
		
		// Compares exact double values, so two points differing by any tiny amount are not equal.
		if (x == ((Location) another).x && y == ((Location) another).y){
			return true;
		}
		
		return false;
	}

	public PointD asPointD() {
		return new PointD(x, y);
	}
}
