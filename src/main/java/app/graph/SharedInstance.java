package app.graph;

/**
 * A singleton type
 */
public enum SharedInstance {
	
	/**
	 * The only constant; the private constructor allows no other instance.
	 */
	INSTANCE;

	private SharedInstance() {
	}
	
}
