/*
 * Reads the building_number column of one geoobject, selected by its id.
 */
package ru.pellatec.impl.queries;

public class BuildingNumberByIdQuery implements SqlQuery {

	/**
	 * Index of building_number in the result row, which is the only selected column.
	 */
	public static final int V_ID = 0;

	private final String[] arguments;

	public BuildingNumberByIdQuery(String id) {
		this.arguments = new String[]{id};
	}

	@Override
	public String sql() {
        return "select building.building_number from geoobject building where building.id = ? ";
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

}
