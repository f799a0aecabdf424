/*
 * Holds a position with a URL string as a list item.
 */
package altalin.widget;

import com.belroria.navigation.imp.Item;

public class ItemFlipper implements Item
{
	public String sUrl;
	public int nPos = 0;
	
	public ItemFlipper(int pos, String url)
	{
		sUrl = url;
		nPos = pos;
	}
}
