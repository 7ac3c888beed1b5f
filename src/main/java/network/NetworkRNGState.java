package network;

import java.io.Serializable;

/**
 * Serializable internal state of the random number generator, sent by the host
 * so that its clients draw the same numbers.
 */
public class NetworkRNGState implements Serializable
{
	//-------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	/** Internal state of the generator */
	protected final byte[] state;

	//-------------------------------------------------------------------------

	/**
	 * @param state Internal state of the generator.
	 */
	public NetworkRNGState(final byte[] state)
	{
		// The array is kept, not copied: changing it after construction changes the state this
		// object carries.
		this.state = state;
	}

	//-------------------------------------------------------------------------
}
