/*
 * Reads an organization's own x and y columns as a label position PointF, binding the organization
 * id once as ?1.
 */
package ru.pellatec.impl.queries;

import android.graphics.PointF;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;

public class GeometryLabelPositionByOrganizationId implements CoerceSupport<PointF> {

	private static final int V_X_LABEL_POSITION = 0;
	private static final int V_Y_LABEL_POSITION = 1;

	private String[] args;

	public GeometryLabelPositionByOrganizationId(long id) {
		this.args = new String[] { String.valueOf(id) };
	}

	@Override
	public String[] arguments() {
		return args;
	}

	@Override
	public PointF coerce(CommonCursor cursor) {
		// Column 0 becomes x and column 1 becomes y, matching the SELECT order.
		PointF result = new PointF();
		result.x = cursor.getFloat(V_X_LABEL_POSITION);
		result.y = cursor.getFloat(V_Y_LABEL_POSITION);
		return result;
	}

	@Override
	public String sql() {
		return "SELECT x, y FROM Organization WHERE id = ?1";
	}

}
