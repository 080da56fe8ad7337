/*
 * A fluent builder: each call applies its setter straight to the one EndPoint made in the
 * constructor, and build returns that same object. freezeLocation resolves the position at the
 * moment it is called, so it must come after method and location are set. Calling build twice
 * gives the same instance, and later builder calls still change it.
 */
package ru.pellatec.motorcarroute;

import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.system.Location;

public class EndPointBuilder {
	
	private EndPoint endPoint;
	
	public EndPointBuilder() {
		endPoint = new EndPoint();
	}
	
	public EndPointBuilder method(EndPoint.SpecifyMethod method) {
		endPoint.setMethod(method);
		return this;
	}
	
	public EndPointBuilder locationEPSG3395(Location location) {
		endPoint.setLocationEPSG3395(location);
		return this;
	}
	
	public EndPointBuilder specified(boolean isSpecified) {
		endPoint.setSpecified(isSpecified);
		return this;
	}
	
	public EndPointBuilder foundItemId(long foundItemId) {
		endPoint.setFoundItemId(foundItemId);
		return this;
	}
	
	public EndPointBuilder foundItemCategoryType(FoundCategory.Type foundItemCategoryType) {
		endPoint.setFoundItemCategoryType(foundItemCategoryType);
		return this;
	}

	public EndPointBuilder freezeLocation() {
		endPoint.freezeLocation();
		return this;
	}

	public EndPointBuilder freezedLocation(Location freezedLocationEPSG3395) {
		endPoint.setFreezedLocation(freezedLocationEPSG3395);
		return this;
	}
	
	public EndPoint build() {
		return endPoint;
	}
}
