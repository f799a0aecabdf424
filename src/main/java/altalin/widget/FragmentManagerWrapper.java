package altalin.widget;

/**
 * Placeholder for the navigation module's fragment manager. Local.init creates one per
 * NavigationSearchActivity and keeps it in Local.G_FRAG_MGR; nothing else in the app uses it yet.
 */
public class FragmentManagerWrapper
{
	public FragmentManagerWrapper()
	{
	}
}
