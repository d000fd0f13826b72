package ch.sunrise.sunrisetv.prefs;

/**
 * Interface that is used by all fragments and activities being tracked to implement a method that is used get the current page name. The page name can be used to send GA tracking events directly
 * when the page has been loaded and is visible to the user.
 */
public interface Trackable {

	/**
	 * This method gets the page name of the page, this is used to track the page visit when the page is loaded and visible.
	 * 
	 * @return the current page open in this activity or fragment
	 */
	public String getTrackablePageName();

}
