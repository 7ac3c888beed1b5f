package player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.Move;

/**
 * Stand-in for the referee of the game: the game engine (rules, board, legal moves)
 * is not part of this code, so the referee only keeps the moves applied, in order.
 */
public class Referee
{
	//-------------------------------------------------------------------------

	/** Moves applied to the game, in order */
	private final List<Move> moves = Collections.synchronizedList(new ArrayList<Move>());

	//-------------------------------------------------------------------------

	/**
	 * Applies a move received over the network to the game.
	 * @param move Move to apply.
	 */
	public void applyNetworkMoveToGame(final Move move)
	{
		// The list is synchronized, so the network thread can add while others read; iterating
		// over it still needs its lock.
		moves.add(move);
	}

	/**
	 * @return Moves applied to the game, in order.
	 */
	public List<Move> moves()
	{
		// Returns the live list, not a copy.
		return moves;
	}

	//-------------------------------------------------------------------------
}
