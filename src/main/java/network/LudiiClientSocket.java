package network;

import main.Global;

/**
 * Client side of the network game. Nothing in this code joins another host,
 * so there is no client connection to hold.
 */
public class LudiiClientSocket
{
	//-------------------------------------------------------------------------

	/**
	 * Function to close the client socket: clears the client side of the network state.
	 */
	public static void closeClientSocket()
	{
		// Resets only the client fields; isHost and the tournament state are left as they are.
		Global.networkConnected = false;
		Global.networkPlayerNumber = 0;
	}

	//-------------------------------------------------------------------------
}
