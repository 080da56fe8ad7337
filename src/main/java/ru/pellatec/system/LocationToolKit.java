package ru.pellatec.system;

import ru.pellatec.Mobile4geo;
import ru.pellatec.TimeToolKit;
import ru.pellatec.view.EPSGConverter;

public final class LocationToolKit {
	private static final int ELAPSED_LOCATION_TIME_LIMIT_IN_MINUTES = 5;
	private LocationToolKit(){}
	
	/**
	 * Возвращает текущее местоположение пользователя, действительное с запасом в пять минут, либо null,
	 * в случае невозможности вычисления текущей позиции в заданный интервал
	 * @return
	 */
	public static Location getUserLocation(){
		android.location.Location location = Mobile4geo.getLocationService().getCurrentBestLocation();
		// Null when there is no fix, or when the fix is more than five minutes old.
		if (location == null || isLocationTimeTooOld(location.getTime()))
			return null;
		
		double[] xy = EPSGConverter.epsg4326To3395(location.getLatitude(), location.getLongitude());
		return new Location(xy[0], xy[1]);
	}

	private static boolean isLocationTimeTooOld(long locationTime){
		// A fix time in the future gives a negative age, so it counts as fresh.
		return TimeToolKit.timeToMins((System.currentTimeMillis() - locationTime)) > ELAPSED_LOCATION_TIME_LIMIT_IN_MINUTES;
	}


	/**
	 * Вычисляет расстояние в метрах между двумя точками на шаре с указанными координатами.
	 * Расчет производится с помощью формулы гаверсинуса (haversine formala).
	 * @return
	 */
	public static double distanceBetween(android.location.Location l1, android.location.Location l2) {
		double lat1 = l1.getLatitude();
		double lon1 = l1.getLongitude();
		double lat2 = l2.getLatitude();
		double lon2 = l2.getLongitude();
		// The haversine result is in kilometres on a sphere of this radius. It is converted to
		// metres on return.
		double R = 6371d;  // average radius of the earth in km
		// Half the differences, in radians, as the haversine terms need.
		double dLat = Math.PI * (lat2 - lat1) / 180d / 2d;
		double dLon = Math.PI * (lon2 - lon1) / 180d / 2d;
		double a = Math.sin(dLat) * Math.sin(dLat) +
				Math.sin(dLon) * Math.sin(dLon) * Math.cos(Math.PI * lat1 / 180d) * Math.cos(Math.PI * lat2 / 180d);
		// One degree of latitude gives about 111.19 km, so the method returns about 111195 m.
		double distance = R * 2d * Math.atan2(Math.sqrt(a), Math.sqrt(1d - a));
		return distance * 1000;
	}
}
