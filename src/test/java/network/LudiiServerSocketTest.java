package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.Global;

import mainView.dialog.NetworkDialog;

import org.apache.commons.rng.core.RandomProviderDefaultState;
import org.apache.commons.rng.core.source64.SplitMix64;
import org.junit.After;
import org.junit.Test;

import player.PlayerApp;

import util.Move;
import util.action.Action;

/**
 * Tests of the network host, run as the start runs it: a PlayerApp hosting on 127.0.0.1,
 * with plain sockets from two addresses as its clients.
 */
public class LudiiServerSocketTest
{
	//-------------------------------------------------------------------------

	/** Address of the host and of the first client */
	private static final String FIRST = "127.0.0.1";

	/** Address of the second client */
	private static final String SECOND = "127.0.0.2";

	/** Name of the game hosted */
	private static final String GAME = "Tic-Tac-Toe.lud";

	/** App handed to the host */
	private final PlayerApp app = new PlayerApp(GAME);

	/** Sockets opened by the test */
	private final List<Socket> sockets = new ArrayList<Socket>();

	/** Thread that called beginSocket */
	private Thread hostThread;

	/** Port the host picked */
	private int port;

	/** Length of the network log before the host started */
	private int logStart;

	//-------------------------------------------------------------------------

	/**
	 * Closes the host and the clients.
	 */
	@After
	public void close() throws Exception
	{
		// Global is static, so spectator is reset here, or spectatorHost would carry it into later
		// tests.
		LudiiServerSocket.closeServerSocket();
		Global.spectator = false;
		for (final Socket socket : sockets)
			socket.close();
	}

	/**
	 * Hosts the game on a thread of its own, as the start does, and reads the port from the log.
	 */
	private void host()
	{
		// The text pane is static and keeps earlier tests' lines, so log() reads only past this
		// offset.
		logStart = NetworkDialog.textPane.getText().length();
		// beginSocket holds its calling thread until the host closes, so it runs apart from the
		// test.
		hostThread = new Thread(() ->
		{
			try
			{
				LudiiServerSocket.beginSocket(new String[] { FIRST, GAME }, app);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		});
		hostThread.start();
		await(() -> log().contains("Port="));
		// The host picks its own port and logs it as Port=<n>, so the test reads it from there.
		final Matcher matcher = Pattern.compile("Port=(\\d+)").matcher(log());
		assertTrue(matcher.find());
		port = Integer.parseInt(matcher.group(1));
	}

	/**
	 * @return Network log written since the host started.
	 */
	private String log()
	{
		return NetworkDialog.textPane.getText().substring(logStart);
	}

	/**
	 * @return New client connected to the host from the address.
	 */
	private Socket connect(final String address) throws Exception
	{
		final Socket socket = new Socket();
		sockets.add(socket);
		// Binding to a given loopback address sets the client's source address; port 0 lets the
		// system pick the local port.
		socket.bind(new InetSocketAddress(address, 0));
		// Five-second timeouts make a missing reply fail the test instead of hanging it.
		socket.connect(new InetSocketAddress(FIRST, port), 5000);
		socket.setSoTimeout(5000);
		return socket;
	}

	/**
	 * @return New client from the address, past its player number and game to load.
	 */
	private Socket connectPlayer(final String address) throws Exception
	{
		final Socket socket = connect(address);
		// The host sends the player number, then the game to load; both are consumed so later
		// reads see what the test sends.
		message(socket);
		message(socket);
		return socket;
	}

	/**
	 * @return Next object the client receives, each in a stream of its own.
	 */
	private static Object read(final Socket socket) throws Exception
	{
		// A new stream per object reads each object's own stream header, matching a sender that
		// writes each with a fresh stream.
		return new ObjectInputStream(socket.getInputStream()).readObject();
	}

	/**
	 * @return Text of the next message the client receives.
	 */
	private static String message(final Socket socket) throws Exception
	{
		return ((NetworkMessage) read(socket)).string;
	}

	/**
	 * Waits up to five seconds for the condition.
	 */
	private static void await(final BooleanSupplier condition)
	{
		final long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			try { Thread.sleep(10); } catch (final InterruptedException e) {}
		// Checked once more after the loop, so a condition met right at the deadline still passes.
		assertTrue(condition.getAsBoolean());
	}

	//-------------------------------------------------------------------------

	/**
	 * The host is Player 1; each new client gets the next player number and the game,
	 * a second connection from one address is closed, and a client that left can join again.
	 */
	@Test
	public void hostsAndNumbersNewClients() throws Exception
	{
		host();
		final Socket first = connect(FIRST);
		assertEquals("PLAYER_NUMBER 2", message(first));
		assertEquals("LOAD_GAME " + GAME, message(first));
		assertEquals("PLAYER_NUMBER 3", message(connect(SECOND)));
		assertTrue(Global.isHost && Global.networkConnected);
		assertEquals(1, Global.networkPlayerNumber);
		assertTrue(log().contains("Host set to Player 1\nNew connection from 127.0.0.1\n"));
		// A second connection from an address already connected is closed at once, so its first
		// read is end of stream.
		assertEquals(-1, connect(FIRST).getInputStream().read());
		first.close();
		// Gives the host time to see the first client leave before it connects again.
		Thread.sleep(500);
		assertTrue(message(connect(FIRST)).startsWith("PLAYER_NUMBER"));
	}

	/**
	 * A move sent by one client reaches the other whole, and the referee applies it.
	 */
	@Test
	public void relaysAndAppliesMove() throws Exception
	{
		host();
		final Socket first = connectPlayer(FIRST);
		final Socket second = connectPlayer(SECOND);
		final Move move = new Move(new ArrayList<Action>(Arrays.asList(new Action(), new Action())));
		move.setMover(2);
		move.setFrom(3);
		move.setTo(4);
		move.setOriented(true);
		move.setEdge(5);
		move.setLevelMin(6);
		move.setLevelMax(7);
		new ObjectOutputStream(first.getOutputStream()).writeObject(new NetworkMove(move));

		final Move received = ((NetworkMove) read(second)).toMove();
		assertEquals(2, received.mover());
		assertEquals(3, received.getFrom());
		assertEquals(4, received.getTo());
		assertTrue(received.isOriented());
		assertEquals(5, received.edge());
		assertEquals(6, received.getLevelMin());
		assertEquals(7, received.getLevelMax());
		assertEquals(2, received.actions().size());
		// The host applies the move on its own thread, so the test waits for it.
		await(() -> app.ref().moves().size() == 1);
		assertEquals(2, app.ref().moves().get(0).actions().size());
	}

	/**
	 * Text lines sent together by one client are logged and reach the other.
	 */
	@Test
	public void relaysTextLine() throws Exception
	{
		host();
		final Socket first = connectPlayer(FIRST);
		final Socket second = connectPlayer(SECOND);
		final OutputStream out = first.getOutputStream();
		// Two lines in one write check that the host splits them; the log shows them without the
		// leading spaces, while the relay keeps them.
		out.write("    good game\n    again\n".getBytes(StandardCharsets.UTF_8));
		out.flush();

		final BufferedReader in = new BufferedReader(new InputStreamReader(second.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("    good game", in.readLine());
		assertEquals("    again", in.readLine());
		assertTrue(log().contains("\ngood game\n"));
	}

	/**
	 * Each broadcast reaches the client that is not its source, and only that one:
	 * the skipped client's next object is the broadcast after.
	 */
	@Test
	public void broadcastsSkipSource() throws Exception
	{
		host();
		final Socket first = connectPlayer(FIRST);
		final Socket second = connectPlayer(SECOND);

		// The address names the source, the one client skipped.
		LudiiServerSocket.sendRestartGame(FIRST);
		assertEquals("RESTART_GAME", message(second));
		LudiiServerSocket.sendPlayGame(SECOND);
		assertEquals("PLAY_GAME", message(first));
		LudiiServerSocket.sendLoadCurrentGameAll(FIRST, app);
		assertEquals("LOAD_GAME " + GAME, message(second));
		LudiiServerSocket.sendAllPlayerNumberZero(SECOND);
		assertEquals("PLAYER_NUMBER 0", message(first));
		// A fixed seed gives the same state bytes every run.
		final RandomProviderDefaultState state = (RandomProviderDefaultState) new SplitMix64(42L).saveState();
		LudiiServerSocket.sendRNGInternalState(state, FIRST);
		assertArrayEquals(state.getState(), ((NetworkRNGState) read(second)).state);
		LudiiServerSocket.sendPlayerNumber(SECOND, 0, 4);
		assertEquals("PLAYER_NUMBER 4", message(first));
	}

	/**
	 * A spectator host takes no player number, so the first client is Player 1.
	 */
	@Test
	public void spectatorHost() throws Exception
	{
		// Set before host() so the host starts as a spectator.
		Global.spectator = true;
		host();
		assertEquals("PLAYER_NUMBER 1", message(connect(FIRST)));
		assertEquals(0, Global.networkPlayerNumber);
		assertTrue(log().contains("Host is just a spectator"));
	}

	/**
	 * Closing the server clears the network and tournament state, ends the host and closes its clients.
	 */
	@Test
	public void closeEndsHost() throws Exception
	{
		host();
		final Socket first = connectPlayer(FIRST);
		Global.tournamentLoaded = true;
		Global.gamesToPlay.add(GAME);
		Global.tournamentResults.add("1-0");

		LudiiServerSocket.closeServerSocket();
		// The timed join lets isAlive show whether the host thread ended.
		hostThread.join(5000);
		assertFalse(hostThread.isAlive());
		assertFalse(Global.isHost || Global.networkConnected || Global.tournamentLoaded);
		assertEquals(0, Global.networkPlayerNumber + Global.numberConnectedPlayers);
		assertTrue(Global.gamesToPlay.isEmpty() && Global.tournamentResults.isEmpty());
		assertTrue(log().endsWith("Error occured, host closing\n"));
		// End of stream: the host closed this client too.
		assertEquals(-1, first.getInputStream().read());
	}

	//-------------------------------------------------------------------------
}
