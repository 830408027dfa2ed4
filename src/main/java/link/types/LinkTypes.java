/*
 * Maps link type codes 0 to 2 to names, filling the table on first lookup; unknown codes return
 * null.
 */
package link.types;

import android.util.SparseArray;

public final class LinkTypes {

	private static SparseArray<String> names = new SparseArray<String>();
	
	public static String getName(int type)
	{
		if (names.size() == 0)
			initNames();
		
		return names.get(type);
	}
	
	private static void initNames()
	{
		names.put(0, "Station");
		names.put(1,		"AP");
		names.put(2,"Ethernet");
	}

}
