package gui.generic;

/**
 * Provides some methods for the DialogCore class that are implemented
 * by the GUI
 */
public interface IDialogs {
	
	/**
	 * Displays an error message with the given text (HTML tags allowed)
	 */
	public void errorMessage(String message);
	
	/**
	 * Presents the user with a confirmation dialog for quitting the program
	 * and obtains a user selection
	 */
	public boolean quitDialog();
	
	/**
	 * Attempts to open the given URL in the systems HTML browser
	 */
	public void openURL(String url);

}
