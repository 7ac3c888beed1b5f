package network;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import main.Global;

import mainView.dialog.NetworkDialog;

import org.apache.commons.rng.core.RandomProviderDefaultState;

import player.PlayerApp;

import util.Move;

/**
 * Class to enable connection of two Ludii Apps using the sockets.
 */
public class LudiiServerSocket
{
	//-------------------------------------------------------------------------
	
	/** Server socket to enable connections (backlog of one pending connection) */
	private static ServerSocket serverSocket;
	/** List of sockets connected with the sever socket */
	private static CopyOnWriteArrayList<Socket> clientSockets = new CopyOnWriteArrayList<Socket>();
	/** Classes a client may send within a move, all others rejected */
	private static final ObjectInputFilter moveFilter = ObjectInputFilter.Config.createFilter("network.NetworkMove;util.**;java.util.*;java.lang.*;!*");
	
	
	/**
	 * Port 0 lets the system pick a free port, read back through getPort(). The backlog of 1
	 * allows one pending connection. A null or empty address binds to the local host.
	 */
	public LudiiServerSocket(final String ipAddress) throws Exception
	{
		if(ipAddress == null || ipAddress.isEmpty())
			serverSocket = new ServerSocket(0, 1, InetAddress.getLocalHost());
		else
			serverSocket = new ServerSocket(0, 1, InetAddress.getByName(ipAddress));
	}
	
	/**
	 * Function to listen for connections from the server side, has exception for 
	 * if a client tries to connect to an already used address
	 * @throws Exception 
	 */
	private void listen(final PlayerApp app) throws Exception
	{
		// Any failure, including accept() throwing once closeServerSocket() closes the server
		// socket, ends listening for good.
		try
		{
			while(true)
			{
				// Blocks until a client connects. This loop runs on the thread that called
				// beginSocket.
				final Socket clientSocket = serverSocket.accept(); 
				final String clientAddress = clientSocket.getInetAddress().getHostAddress();
				boolean IPAlreadyUsed = false;
				
				// Only one connection per host address is kept. A second app on the same machine
				// as a connected client is refused.
				for(Socket s : clientSockets)
				{
					if(s.getInetAddress().getHostAddress().equals(clientAddress))
					{
						IPAlreadyUsed = true;
						clientSocket.close();
						NetworkDialog.updateTextPane("This IP address is already in use " + clientAddress);
						break;
					}
				}
				
				if(!IPAlreadyUsed)
				{
					// This must be added before the two sends below, because both address the last
					// entry of clientSockets.
					clientSockets.add(clientSocket);
					NetworkDialog.updateTextPane("New connection from " + clientAddress);
		
					// obtaining input stream 
					final InputStream inputStream = clientSocket.getInputStream(); 
		
					sendPlayerNumber("");
					sendLoadCurrentGame("", app);
					app.view().repaint();
					app.view().revalidate();
					// create a new thread object 
					Thread t = new ClientHandler(clientSocket, inputStream, app);
					// Daemon, so reader threads do not keep the process alive.
					t.setDaemon(true);
					// Invoking the start() method 
					t.start(); 
															
				} 
			}
		}
		catch(Exception E)
		{
			NetworkDialog.updateTextPane("Error occured, host closing");
			return;
		}
	}
	
	/**
	 * @return Address of the server
	 */
	public InetAddress getSocketAddress()
	{
		return serverSocket.getInetAddress();
	}
	
	/**
	 * @return Port of the server
	 */
	public int getPort()
	{
		return serverSocket.getLocalPort();
	}
	
	/**
	 * Class to manage new connection with client sockets
	 */
	class ClientHandler extends Thread 
	{ 
		final Socket s; 
		final InputStream dis; 
		String data = null; 
		PlayerApp app;
	
		// Constructor 
		public ClientHandler(Socket s, InputStream dis, PlayerApp app)
		{ 
			this.s = s; 
			this.dis = dis; 
			
			this.app = app;
		} 
	
		@Override
		public void run()  
		{ 
			while (!s.isClosed())  
			{
				try
				{
					// Each sender builds a new ObjectOutputStream per message, so every message
					// starts with its own stream header. A fresh ObjectInputStream per message is
					// needed to read it.
					final ObjectInputStream objectInputStream = new ObjectInputStream(dis);
					// The filter must be set before readObject, so classes outside the allowed
					// list are rejected before they are built.
					objectInputStream.setObjectInputFilter(moveFilter);
					// A rejected class, a non-move object or a plain text line throws here and
					// falls through to the line reader below.
					final NetworkMove networkMove = (NetworkMove)objectInputStream.readObject();
					final Move m = networkMove.toMove();
					NetworkDialog.updateTextPane("Received [" + m.actions().size() + "] messages from: " + s);
					// The move is relayed to the other clients first, then applied locally. Every
					// client sharing the sender's address is skipped.
					sendActions(networkMove, s.getInetAddress().getHostAddress());
					app.ref().applyNetworkMoveToGame(m);
				}
				catch (Exception E)
				{						
					try
					{ 
						// Read the line byte by byte, so that nothing after it is lost
						data = null;
						final ByteArrayOutputStream line = new ByteArrayOutputStream();
						int b;
						while((b = dis.read()) != -1 && b != '\n')
							line.write(b);
						// b != -1 means a newline ended the line. A partial line cut off by end of
						// stream is still delivered. Only an empty end of stream counts as the
						// client leaving.
						if(b != -1 || line.size() > 0)
						{
							// This drops a trailing carriage return, so "hi\r\n" and "hi\n" both
							// give "hi".
							data = line.toString().replaceFirst("\r$", "");
							NetworkDialog.updateTextPane(data);
							sendMessage("    " + data, s.getInetAddress().getHostAddress());
						}
						else
							throw new EOFException("Client closed the connection");
					}
					catch(IOException e)
					{
						// A failed read ends the connection, a failed relay does not
						if(data == null)
						{
							// data is set before the relay, so it is still null only when the read
							// itself failed.
							clientSockets.remove(s);
							try { s.close(); } catch (IOException e2) {}
						}
					}
				}
				
				// Pauses 100 ms between reads. An interrupt is ignored and the loop continues
				// until the socket closes.
				try { Thread.sleep(100); } catch (InterruptedException e) {}
			} 
		} 
	}
		
	/** 
	 * Function to send a text message to all connected client sockets, 
	 * except the one originally sending the message 
	 * */  
	public static void sendMessage(String input, String sourceIP) throws IOException
	{
		// The copy-on-write list is iterated over a snapshot, so sockets added or removed during
		// the loop are not seen.
		for(Socket clientSocket : clientSockets)
		{
			if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
			{
				// Autoflush is on, so println already sends the line.
				PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true); 
				out.println(input);
				out.flush();
			}
		}
		
	} 
	
	/** 
	 * Function to send actions to all connected client sockets, except 
	 * the one originally sending the message 
	 * */  
	public static void sendActions(NetworkMove m, String sourceIP) throws IOException
	{
		for(Socket clientSocket : clientSockets)
		{
			if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
			{
				final OutputStream outputStream = clientSocket.getOutputStream();
				// A new stream per message writes a new header each time, matching the per-message
				// ObjectInputStream in ClientHandler.
				final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(m);
				outputStream.flush();
				objectOutputStream.flush();
			}
		}
		
	} 
	
	/** 
	 * Function to send restart game to all connected clients
	 * except the one originally sending the message 
	 * */  
	public static void sendRestartGame(String sourceIP) throws IOException
	{
		for(Socket clientSocket : clientSockets)
		{
			if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
			{
				final OutputStream outputStream = clientSocket.getOutputStream();
				final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(NetworkMessage.RESTART_GAME);
				outputStream.flush();
				objectOutputStream.flush();
			}
		}
	} 
	
	/** 
	 * Function to send load the game currently being played to the most recently
	 * connected client, unless it is the one originally sending the message 
	 * */  
	public static void sendLoadCurrentGame(String sourceIP, PlayerApp app) throws IOException
	{
		// This always targets the most recently added socket and throws if no client is connected.
		Socket clientSocket = clientSockets.get(clientSockets.size() - 1);
		
		if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
		{
			String currentGame = app.savedLudName();
			// Sent as "<LOAD_GAME string> <saved game name>".
			NetworkMessage gameToLoad = new NetworkMessage(NetworkMessage.LOAD_GAME.string + " " + currentGame);
			final OutputStream outputStream = clientSocket.getOutputStream();
			final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
			objectOutputStream.writeObject(gameToLoad);
			outputStream.flush();
			objectOutputStream.flush();
		}
	} 
	
	/** 
	 * Function to send load the game currently being player to all connected clients
	 * except the one originally sending the message 
	 * */  
	public static void sendLoadCurrentGameAll(String sourceIP, PlayerApp app) throws IOException
	{
		for(Socket clientSocket : clientSockets)
		{
			if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
			{
				String currentGame = app.savedLudName();
				NetworkMessage gameToLoad = new NetworkMessage(NetworkMessage.LOAD_GAME.string + " " + currentGame);
				final OutputStream outputStream = clientSocket.getOutputStream();
				final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(gameToLoad);
				outputStream.flush();
				objectOutputStream.flush();
			}
		}
	} 
	
	/** 
	 * Function to send the play game message to all connected clients
	 * except the one originally sending the message 
	 * */  
	public static void sendPlayGame(String sourceIP) throws IOException
	{
		for(Socket clientSocket : clientSockets)
		{
			if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
			{
				final OutputStream outputStream = clientSocket.getOutputStream();
				final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(NetworkMessage.PLAY_GAME);
				outputStream.flush();
				objectOutputStream.flush();
			}
		}
	} 
	
	/** 
	 * Function to send the player number to a new client
	 * */  
	public static void sendPlayerNumber(String sourceIP) throws IOException
	{
		Socket clientSocket = clientSockets.get(clientSockets.size() - 1);	
			
		if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
		{
			// The counter is shared with the host. With a playing host it goes 1 then 2, so the
			// first client becomes player 2.
			Global.numberConnectedPlayers++;
			String playerNumber = Integer.toString(Global.numberConnectedPlayers);
			NetworkMessage playerNumberToSend = new NetworkMessage(NetworkMessage.PLAYER_NUMBER.string + " " + playerNumber);
			final OutputStream outputStream = clientSocket.getOutputStream();
			final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
			objectOutputStream.writeObject(playerNumberToSend);
			outputStream.flush();
			objectOutputStream.flush();
		}
	} 
	
	/** 
	 * Function to reset player number for all clients
	 * */  
	public static void sendAllPlayerNumberZero(String sourceIP) throws IOException
	{
		for(Socket clientSocket : clientSockets)
		{	
			if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
			{
				// Player number 0 is sent to every client.
				NetworkMessage playerNumberToSend = new NetworkMessage(NetworkMessage.PLAYER_NUMBER.string + " " + 0);
				final OutputStream outputStream = clientSocket.getOutputStream();
				final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(playerNumberToSend);
				outputStream.flush();
				objectOutputStream.flush();
			}
		}
	} 
	
	/** 
	 * Function to send player number to one connected client
	 * */  
	public static void sendPlayerNumber(String sourceIP, final int clientSocketNumber, int playerNumber) throws IOException
	{
		// The index refers to the order in clientSockets. The counter is still incremented, even
		// though the number sent is the one given.
		Socket clientSocket = clientSockets.get(clientSocketNumber);
		
		if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
		{
			Global.numberConnectedPlayers++;
			
			NetworkMessage playerNumberToSend = new NetworkMessage(NetworkMessage.PLAYER_NUMBER.string + " " + playerNumber);
			final OutputStream outputStream = clientSocket.getOutputStream();
			final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
			objectOutputStream.writeObject(playerNumberToSend);
			outputStream.flush();
			objectOutputStream.flush();
		}
	} 
	
	/** 
	 * Function to send the internal RNG state to all connected clients
	 * except the one originally sending the message 
	 * */  
	public static void sendRNGInternalState(RandomProviderDefaultState state, String sourceIP) throws IOException
	{
		for(Socket clientSocket : clientSockets)
		{	
			if(!clientSocket.getInetAddress().getHostAddress().equals(sourceIP))
			{
				final OutputStream outputStream = clientSocket.getOutputStream();
				final ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(new NetworkRNGState(state.getState()));
				outputStream.flush();
				objectOutputStream.flush();
			}
		}
	} 
	
	/** 
	 * Function to start up a new server socket
	 * */  
	public static void beginSocket(String[] args, PlayerApp app) throws Exception
	{
		// The app is either a client or the host, so any client connection is closed first.
		LudiiClientSocket.closeClientSocket();
		
		// args[0] is the bind address. Null or empty means the local host.
		final LudiiServerSocket ludiiServerSocket = new LudiiServerSocket(args[0]);
		
		NetworkDialog.updateTextPane("Running Server: "
				+ "Host=" + ludiiServerSocket.getSocketAddress().getHostAddress() + " "
				+ "Port=" + ludiiServerSocket.getPort());
		
		app.restartGame(false);
		
		if(!Global.spectator)
		{
			// A playing host takes the first number, so the counter goes from 0 to 1.
			Global.numberConnectedPlayers++;
			Global.networkPlayerNumber = Global.numberConnectedPlayers;
			NetworkDialog.updateTextPane("Host set to Player 1");
		}
		else
			NetworkDialog.updateTextPane("Host is just a spectator");
		
		Global.isHost = true;
		Global.networkConnected = true;
		
		// This blocks the calling thread until listening fails or the server socket is closed.
		ludiiServerSocket.listen(app);
	}
	
	/** 
	 * Function to close the server socket
	 * */  
	public static void closeServerSocket()
	{
		try
		{
			// Global network state is reset first, so it is cleared even if closing a socket
			// throws below.
			Global.isHost = false;
			Global.networkConnected = false;
			Global.networkPlayerNumber = 0;
			Global.numberConnectedPlayers = 0;
			Global.gamesToPlay = new ArrayList<String>();
			Global.tournamentLoaded = false;
			Global.tournamentResults = new ArrayList<String>();
			serverSocket.close();
			for (final Socket clientSocket : clientSockets)
				clientSocket.close();
			// A new list replaces the old one, so sockets closed here are not reused by later
			// sends.
			clientSockets = new CopyOnWriteArrayList<Socket>();
		}
		catch (Exception e) {}
	}
	//-------------------------------------------------------------------------
}
