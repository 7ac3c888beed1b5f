package main;

import java.util.ArrayList;
import java.util.List;

/**
 * Network and tournament state of the program, shared by all its parts.
 */
public class Global
{
	//-------------------------------------------------------------------------

	/** Number of players connected to the game, the host included */
	public static int numberConnectedPlayers = 0;

	/** Player number of this program in the network game (0 if none) */
	public static int networkPlayerNumber = 0;

	/** True if this program only watches the game */
	public static boolean spectator = false;

	/** True if this program hosts the network game */
	public static boolean isHost = false;

	/** True if this program is connected to a network game */
	public static boolean networkConnected = false;

	/** True if a tournament is loaded */
	public static boolean tournamentLoaded = false;

	/** Games left to play in the tournament */
	public static List<String> gamesToPlay = new ArrayList<String>();

	/** Results of the tournament */
	public static List<String> tournamentResults = new ArrayList<String>();

	//-------------------------------------------------------------------------
}
