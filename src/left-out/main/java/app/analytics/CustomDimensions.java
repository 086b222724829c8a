/*
 * Custom-dimension data whose mergeTo copies every entry into another instance, overwriting keys
 * both share; toString formats the map through the inherited helper.
 */
package app.analytics;

import app.common.Checks;
import app.measurement.MeasurementData;

import java.util.HashMap;

public final class CustomDimensions extends MeasurementData {
	public final HashMap dimensions = new HashMap();

	@Override
	public final void mergeTo(MeasurementData data) {
		CustomDimensions other = (CustomDimensions) data;
		Checks.notNull(other);
		other.dimensions.putAll(dimensions);
	}

	@Override
	public final String toString() {
		return format(0, dimensions);
	}
}
