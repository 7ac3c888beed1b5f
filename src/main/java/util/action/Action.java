package util.action;

import java.io.Serializable;

/**
 * Stand-in for one action of a move: the game engine, which gives actions
 * their meaning, is not part of this code.
 */
public class Action implements Serializable
{
	//-------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	//-------------------------------------------------------------------------
}
