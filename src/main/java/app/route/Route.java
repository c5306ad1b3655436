/*
 * Holds an ordered list of edges with a limit and a reversed flag; equality and hashing use the
 * edges and the flag but not the limit, so routes that differ only in limit are equal.
 */
package app.route;

import java.util.ArrayList;
import java.util.List;

public final class Route {
	
	public final List<Edge> items;
	public final boolean reversed;
	public final int limit;

	public Route(List<Edge> items, int limit, boolean reversed) {
		super();
		// The list is copied, so later changes to the caller's list do not affect this route.
		this.items = new ArrayList<>(items);
		this.limit = limit;
		this.reversed = reversed;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Route)) {
			return false;
		}
		final Route other = (Route) obj;
		return items.equals(other.getItems()) && reversed == other.reversed;
	}

	public List<Edge> getItems() {
		return items;
	}
	
	public int getLimit() {
		return limit;
	}
	
	/**
	 * Compares only the edge lists and ignores reversed and limit.
	 */
	public boolean matchesItems(List<Edge> items) {
		return this.items.equals(items);
	}

	@Override
	public int hashCode() {
		// The reversed flag is mixed in through Boolean's hash code, so the same edges in reversed
		// and forward routes usually hash differently.
		return items.hashCode() ^ Boolean.valueOf(reversed).hashCode();
	}

	@Override
	public String toString() {
		return "{ " + items + " }";
	}
	


}
