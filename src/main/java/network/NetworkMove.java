package network;

import java.io.Serializable;
import java.util.List;

import util.Move;
import util.action.Action;

/**
 * Serializable replacement for Move class that only transmits Moves between Ludii instances
 */
public class NetworkMove implements Serializable
{
	//-------------------------------------------------------------------------
	
	private static final long serialVersionUID = 1L;

	//-------------------------------------------------------------------------

	/** Actions the move holds */
	protected final List<Action> actions;
	
	/** Mover */
	protected final int mover;
	
	/** Start location */
	protected final int from;
	
	/** Destination */
	protected final int to;

	/** Oriented or not? */
	protected final boolean oriented;
	
	/** Index of the edge */
	protected final int edge;

	/** Level min */
	protected final int levelMin;
	
	/** Level max */
	protected final int levelMax;
	
	//-------------------------------------------------------------------------
	
	public NetworkMove(Move move)
	{
		// Every field read here is sent to the peer. Action objects must be serializable and
		// belong to util packages, or the receiver's filter rejects the whole move.
		this.actions = move.actions();
		this.mover = move.mover();
		this.from = move.getFrom();
		this.to = move.getTo();
		this.oriented = move.isOriented();
		this.edge = move.edge();
		this.levelMin = move.getLevelMin();
		this.levelMax = move.getLevelMax();
	}
	
	/**
	 * @return Move rebuilt from the transmitted data.
	 */
	public Move toMove()
	{
		// The Move is rebuilt from the actions and then given each transmitted field. Anything not
		// listed here keeps the value Move starts with.
		final Move move = new Move(actions);
		move.setMover(mover);
		move.setFrom(from);
		move.setTo(to);
		move.setOriented(oriented);
		move.setEdge(edge);
		move.setLevelMin(levelMin);
		move.setLevelMax(levelMax);
		
		return move;
	}
	
	/**
	 * @return Description of our move.
	 */
	@Override
	public String toString()
	{
		// A new Move is rebuilt on every call.
		return toMove().toString();
	}
	
	//-------------------------------------------------------------------------

}
