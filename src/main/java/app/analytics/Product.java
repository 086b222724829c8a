/*
 * Product details; quantity and position start at -1 instead of the int default 0.
 */
package app.analytics;

public final class Product {
	public String brand;
	public String name;
	public String variant;
	public int quantity;
	public int position;

	{
		position = -1;
		quantity = -1;
	}
}
