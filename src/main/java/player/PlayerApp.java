package player;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JPanel;

import mainView.dialog.NetworkDialog;

import network.LudiiServerSocket;

/**
 * The app that plays a game and hosts it over the network.
 */
public class PlayerApp
{
	//-------------------------------------------------------------------------

	/** View of the game; the board renderer is not part of this code, so a plain panel stands in for it */
	private final JComponent view = new JPanel();

	/** Referee of the game */
	private final Referee ref = new Referee();

	/** Name of the game being played */
	private final String savedLudName;

	//-------------------------------------------------------------------------

	/**
	 * @param savedLudName Name of the game being played.
	 */
	public PlayerApp(final String savedLudName)
	{
		this.savedLudName = savedLudName;
	}

	//-------------------------------------------------------------------------

	/**
	 * @return View of the game.
	 */
	public JComponent view()
	{
		return view;
	}

	/**
	 * @return Referee of the game.
	 */
	public Referee ref()
	{
		return ref;
	}

	/**
	 * @return Name of the game being played.
	 */
	public String savedLudName()
	{
		return savedLudName;
	}

	/**
	 * Starts the game again.
	 * @param fromServer Unused here.
	 */
	public void restartGame(final boolean fromServer)
	{
		// fromServer changes nothing: the referee's move list is emptied and the view redrawn.
		ref.moves().clear();
		view.repaint();
	}

	//-------------------------------------------------------------------------

	/**
	 * Hosts a game over the network until the server socket is closed.
	 * @param args Address to host on (empty for this machine's own), then the game's name.
	 */
	public static void main(final String[] args) throws Exception
	{
		// args must hold at least two entries, else this throws before anything opens; args[0] may
		// be empty.
		final PlayerApp app = new PlayerApp(args[1]);
		// The dialog is built on the Swing event thread, while beginSocket holds this thread until
		// the host closes.
		EventQueue.invokeLater(() -> new NetworkDialog().setVisible(true));
		LudiiServerSocket.beginSocket(args, app);
	}

	//-------------------------------------------------------------------------
}
