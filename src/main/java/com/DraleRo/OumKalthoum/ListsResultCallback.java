/*
 * Receives two raw, untyped lists together through one onListsReady call.
 */
package com.DraleRo.OumKalthoum;

import java.util.List;

public interface ListsResultCallback {
	void onListsReady(List first, List second);
}
