/*
 * Entity store of Product records, built with a ProductFactory over the shared context.
 */
package app.analytics;

import app.config.ProductFactory;

public final class ItemStore extends EntityStore<Product> {
	public ItemStore(AnalyticsContext context) {
		super(context, new ProductFactory(context));
	}
}
