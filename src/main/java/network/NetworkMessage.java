package network;

import java.io.Serializable;

/**
 * Serializable text message sent between the host and its clients.
 */
public class NetworkMessage implements Serializable
{
	//-------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	/** Tells the clients to restart the game */
	public static final NetworkMessage RESTART_GAME = new NetworkMessage("RESTART_GAME");

	/** Tells the clients to play the game */
	public static final NetworkMessage PLAY_GAME = new NetworkMessage("PLAY_GAME");

	/** Tells a client which game to load, followed by its name */
	public static final NetworkMessage LOAD_GAME = new NetworkMessage("LOAD_GAME");

	/** Tells a client its player number, followed by the number */
	public static final NetworkMessage PLAYER_NUMBER = new NetworkMessage("PLAYER_NUMBER");

	//-------------------------------------------------------------------------

	/** Text of the message */
	public final String string;

	//-------------------------------------------------------------------------

	/**
	 * @param string Text of the message.
	 */
	public NetworkMessage(final String string)
	{
		// A message received by deserialization is a new object, never one of the constants above,
		// so match messages by their text, not with ==. The text is kept unchecked, null included.
		this.string = string;
	}

	//-------------------------------------------------------------------------
}
