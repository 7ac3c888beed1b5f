package util;

import java.util.List;

import util.action.Action;

/**
 * A move of the game: its actions and where and by whom it is made.
 */
public class Move
{
	//-------------------------------------------------------------------------

	/** Actions the move holds */
	private final List<Action> actions;

	/** Mover */
	private int mover;

	/** Start location */
	private int from;

	/** Destination */
	private int to;

	/** Oriented or not? */
	private boolean oriented;

	/** Index of the edge */
	private int edge;

	/** Level min */
	private int levelMin;

	/** Level max */
	private int levelMax;

	//-------------------------------------------------------------------------

	/**
	 * @param actions Actions of the move.
	 */
	public Move(final List<Action> actions)
	{
		// The list is kept, not copied, and must not be null, since toString reads its size. Move
		// is not Serializable; over the network it travels as NetworkMove.
		this.actions = actions;
	}

	//-------------------------------------------------------------------------

	/**
	 * @return Actions of the move.
	 */
	public List<Action> actions()
	{
		return actions;
	}

	/**
	 * @return Mover.
	 */
	public int mover()
	{
		// Fields never set read 0 or false.
		return mover;
	}

	/**
	 * @param mover Mover.
	 */
	public void setMover(final int mover)
	{
		this.mover = mover;
	}

	/**
	 * @return Start location.
	 */
	public int getFrom()
	{
		return from;
	}

	/**
	 * @param from Start location.
	 */
	public void setFrom(final int from)
	{
		this.from = from;
	}

	/**
	 * @return Destination.
	 */
	public int getTo()
	{
		return to;
	}

	/**
	 * @param to Destination.
	 */
	public void setTo(final int to)
	{
		this.to = to;
	}

	/**
	 * @return True if the move is oriented.
	 */
	public boolean isOriented()
	{
		return oriented;
	}

	/**
	 * @param oriented True if the move is oriented.
	 */
	public void setOriented(final boolean oriented)
	{
		this.oriented = oriented;
	}

	/**
	 * @return Index of the edge.
	 */
	public int edge()
	{
		return edge;
	}

	/**
	 * @param edge Index of the edge.
	 */
	public void setEdge(final int edge)
	{
		this.edge = edge;
	}

	/**
	 * @return Level min.
	 */
	public int getLevelMin()
	{
		return levelMin;
	}

	/**
	 * @param levelMin Level min.
	 */
	public void setLevelMin(final int levelMin)
	{
		this.levelMin = levelMin;
	}

	/**
	 * @return Level max.
	 */
	public int getLevelMax()
	{
		return levelMax;
	}

	/**
	 * @param levelMax Level max.
	 */
	public void setLevelMax(final int levelMax)
	{
		// No check ties the two levels: toString prints them as min-max, so 6 and 7 give
		// levels=6-7, and 6 and -1 give levels=6--1.
		this.levelMax = levelMax;
	}

	//-------------------------------------------------------------------------

	/**
	 * @return Description of the move.
	 */
	@Override
	public String toString()
	{
		// Only the number of actions is printed, not the actions themselves.
		return "Move[mover=" + mover + ", from=" + from + ", to=" + to + ", oriented=" + oriented
				+ ", edge=" + edge + ", levels=" + levelMin + "-" + levelMax + ", actions=" + actions.size() + "]";
	}

	//-------------------------------------------------------------------------
}
