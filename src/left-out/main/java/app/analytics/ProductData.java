/*
 * Ecommerce data: mergeTo appends products and promotions to another ProductData and adds
 * impressions to the target's lists by key; toString includes only non-empty collections plus a
 * null productAction.
 */
package app.analytics;

import app.ecommerce.Impression;
import app.measurement.MeasurementData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProductData extends MeasurementData {
	public final ArrayList products = new ArrayList();
	public final ArrayList promotions = new ArrayList();
	public final HashMap impressions = new HashMap();

	@Override
	public final void mergeTo(MeasurementData data) {
		ProductData other = (ProductData) data;
		other.products.addAll(products);
		other.promotions.addAll(promotions);
		for (Map.Entry entry : (Set<Map.Entry>) impressions.entrySet()) {
			String str = (String) entry.getKey();
			for (Impression impression : (List<Impression>) entry.getValue()) {
				if (impression != null) {
					// Null keys are merged under the empty string, so they share a list with an
					// empty-string key; null impressions are skipped.
					if (str == null) {
						str = "";
					}
					// Target lists are created on demand and appended to, so merging the same
					// source twice duplicates its entries.
					if (!other.impressions.containsKey(str)) {
						other.impressions.put(str, new ArrayList());
					}
					((List) other.impressions.get(str)).add(impression);
				}
			}
		}
	}

	@Override
	public final String toString() {
		HashMap hashMap = new HashMap();
		if (!products.isEmpty()) {
			hashMap.put("products", products);
		}
		if (!promotions.isEmpty()) {
			hashMap.put("promotions", promotions);
		}
		if (!impressions.isEmpty()) {
			hashMap.put("impressions", impressions);
		}
		hashMap.put("productAction", null);
		return format(0, hashMap);
	}
}
