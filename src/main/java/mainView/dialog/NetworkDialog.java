package mainView.dialog;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Dialog showing the network log.
 */
public class NetworkDialog extends JDialog
{
	//-------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	/** Pane holding the network log, one message a line */
	public static final JTextPane textPane = new JTextPane();

	//-------------------------------------------------------------------------

	/**
	 * Creates the dialog around the network log.
	 */
	public NetworkDialog()
	{
		setTitle("Network");
		// Blocks typing only; updateTextPane still writes through the document.
		textPane.setEditable(false);
		add(new JScrollPane(textPane));
		setSize(500, 300);
	}

	//-------------------------------------------------------------------------

	/**
	 * Adds a line of text to the network log.
	 * @param text Text to add.
	 */
	public static synchronized void updateTextPane(final String text)
	{
		final Document document = textPane.getDocument();
		try
		{
			// Appends at the current end, so lines keep call order; the method is synchronized so
			// two callers cannot read the same length.
			document.insertString(document.getLength(), text + "\n", null);
		}
		catch (final BadLocationException e)
		{
			// A failed insert is printed and its line is dropped.
			e.printStackTrace();
		}
	}

	//-------------------------------------------------------------------------
}
