/*
 * Converts between WGS84 latitude and longitude in degrees (EPSG:4326) and World Mercator metres
 * on the WGS84 ellipsoid (EPSG:3395). Results can optionally be shifted by WorldOffset into local
 * coordinates. The forward path goes through tsfn and the inverse through the iterative cphi2.
 */
package ru.pellatec.view;

import ru.pellatec.system.Location;
import ru.pellatec.system.WorldOffset;

public class EPSGConverter {
    private static final double GLOBAL_SCALE_3395 = 6378137;
    private static final double EXCENTRICITY_3395 = 0.08181919084262157;
    private static final double PI = 3.141592653589793;
    private static final int MAXIMUM_ITERATIONS = 15;
    private static final double ITERATION_TOLERANCE = 1e-10;
    private static final double MAGIC_CONSTANT = 0.577586207;
    
    private EPSGConverter() {
    }
    
    public static double[] epsg4326To3395Global(double latitude, double longitude) {
        double lng = toRadians(longitude);
        double lat = toRadians(latitude);
        double xx = GLOBAL_SCALE_3395 * lng;
        // At latitude 0, tsfn returns tan(π/4) / 1 = 1 and log 1 = 0, so y is 0; at longitude 180,
        // x is 6378137 × π, about 20037508.
        double yy = -GLOBAL_SCALE_3395 * Math.log(tsfn(lat, Math.sin(lat)));
        return new double[] {xx, yy};
    }
    
    public static double[] epsg4326To3395Local(double x, double y) {
        // The first argument is used as latitude and the second as longitude.
        double values[] = epsg4326To3395Global(x, y); 
        values[ 0 ] -= WorldOffset.x();
        values[ 1 ] -= WorldOffset.y();
        return values;
    }
    
    @Deprecated
    public static double[] epsg4326To3395(double x, double y) {
        return epsg4326To3395Local(x, y);
    }
    
    public static Location epsg3395To4326( Location loc ){
        double xy[] = epsg3395To4326(loc.x(), loc.y());
        return new Location(xy[1], xy[0]);
    }
    
    public static double[] epsg3395To4326(double x, double y) {
        // Returns latitude first, then longitude.
        return new double[] {toDegrees(cphi2(Math.exp(-(y / GLOBAL_SCALE_3395)))),
                            toDegrees(x / GLOBAL_SCALE_3395)};
    }
    
    public static Location epsg4326To3395(Location loc) {
        // Location x holds longitude and y holds latitude, so they are swapped into the call;
        // adding the offset back cancels the local shift and gives global coordinates.
        double xy[] = epsg4326To3395(loc.y(), loc.x());
        return new Location(xy[0] + WorldOffset.x(), xy[1] + WorldOffset.y());
    }
    
    private static double tsfn(double phi, double sinphi) {
        double eSin = sinphi * EXCENTRICITY_3395;
        double con = Math.tan((PI * 0.5 - phi) * 0.5) / Math.pow((1.0 - eSin) / (1.0 + eSin), EXCENTRICITY_3395 * 0.5);
        return con;
    }

    private static final double cphi2(double ts) {
      double phi = PI * 0.5 - 2.0 * Math.atan(ts);
      double dphi;
      int i;
      for (i = 0; i < MAXIMUM_ITERATIONS; i++) {
            double con = EXCENTRICITY_3395 * Math.sin(phi);
            dphi = PI * 0.5 - 2.0 * Math.atan(ts * Math.pow((1.0 - con) / (1.0 + con), 0.5 * EXCENTRICITY_3395)) - phi;
            phi += dphi;
            // Stops once a step changes phi by at most 1e-10 radians; after 15 steps without that
            // it returns 0.0, which reads as latitude 0.
            if (Math.abs(dphi) <= ITERATION_TOLERANCE)
                return phi;
      }
      // no convergence within the iteration limit
      return 0.0;
    }
    
    public static double epsg3395ToMeters( Location p1, Location p2 ){
        Location ll1 = epsg3395To4326(p1);
        Location ll2 = epsg3395To4326(p2);
        // The degree coordinates go into Android Location objects so that distanceTo can give the
        // distance in metres.
        android.location.Location r1 = new android.location.Location("");
        r1.setLongitude(ll1.x());
        r1.setLatitude(ll1.y());
        android.location.Location r2 = new android.location.Location("");
        r2.setLongitude(ll2.x());
        r2.setLatitude(ll2.y());
        return r1.distanceTo(r2);
    }
    
    public static double epsgToMeters(double distance) {
        // The same factor is applied in both directions, so metersToEPSG(epsgToMeters(d)) returns
        // d up to rounding.
        return distance * MAGIC_CONSTANT;
    }
    
    public static double metersToEPSG(double distance) {
        return distance / MAGIC_CONSTANT;
    }

    private static double toDegrees(double x) {
        return x * 180.0 / PI;
    }

    private static double toRadians(double x) {
        return x / 180.0 * PI;
    }
}
